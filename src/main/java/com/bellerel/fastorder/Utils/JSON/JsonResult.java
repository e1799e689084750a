/*
 * Server reply envelope, parsed by format through JsonUtils; status and msg are boxed, so a reply
 * missing them yields null rather than 0.
 */
package com.bellerel.fastorder.Utils.JSON;

/**
 * 服务器返回的统一格式：{"status":200,"msg":"...","data":...}
 * data 不带类型，整数读出来是 Long，小数是 Double，对象是 Map，数组是 List。
 */
public class JsonResult {

    private Integer status;

    private String msg;

    /**
     * A nested object arrives as a Map, so a typed bean needs a round trip through
     * JsonUtils.objectToJson and jsonToPojo.
     */
    private Object data;

    public JsonResult() {
    }

    public JsonResult(Integer status, String msg, Object data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }

    /**
     * 解析服务器返回的字符串
     */
    public static JsonResult format(String json) {
        return JsonUtils.jsonToPojo(json, JsonResult.class);
    }

    public static JsonResult build(int status, String msg, Object data) {
        return new JsonResult(status, msg, data);
    }

    public Integer getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
