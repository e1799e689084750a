/*
 * Business parameters of an Alipay app-pay order, serialized to JSON for the biz_content entry of
 * OrderInfoUtil.buildOrderParamMap; the snake_case field names are the JSON keys, so renaming a
 * field changes the key sent.
 */
package com.bellerel.fastorder.Utils.Pay;

public class Biz_content {

    private String subject;

    private String body;

    private String out_trade_no;

    private String timeout_express;

    /**
     * Text, not a number, so the amount is sent exactly as written, e.g. 12.50.
     */
    private String total_amount;

    private String seller_id;

    private String product_code;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setTimeout_express(String timeout_express) {
        this.timeout_express = timeout_express;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }
}
