/*
 * Sends HTTP requests through the xUtils x.http() client. Most URLs are built from the base.url
 * property, which is read from an assets properties file once, when the singleton is created;
 * getStore uses a fixed host instead. Each request method copies maps of parameters into body,
 * query, header or file parts of a RequestParams, turns on cookie handling, and hands it to the
 * library with the caller's callback. postSync is the exception: it blocks and returns the
 * response text. The static helpers read or clear the cookies held in the library's DbCookieStore.
 */
package com.bellerel.fastorder.Utils.Http;

import android.content.Context;

import com.bellerel.fastorder.Utils.ApplicationUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class HttpUtil {
    /**
     * Created eagerly when the class loads, so ApplicationUtils.getContext() must already return a
     * context the first time HttpUtil is touched; otherwise loading fails inside
     * getTargetUrlResource and resource stays empty.
     */
    private static HttpUtil instance = new HttpUtil();

    private HttpUtil(){
        resource = getTargetUrlResource();
    }

    public static HttpUtil getInstance(){
        return instance;
    }


    /**
     * Instance initializers run before the constructor body, so this null is replaced by the
     * loaded Properties and is never null after construction.
     */
    private Properties resource = null;


    /**
     * Post请求，无数据加载空
     * @param queryString
     * @param data
     * @param callback
     */
    public void post(String queryString, Map<String, String> data, Callback.CommonCallback callback){
        // If the properties could not be loaded, getProperty returns null, and concatenation turns
        // a path such as "/login" into the URL "nullogin"-style text beginning with "null".
        RequestParams requestParams = new RequestParams(resource.getProperty("base.url") + queryString);
        // Turns on xUtils cookie handling, which uses the same DbCookieStore that getJSID,
        // getRememberMe and deleteCookie work on.
        requestParams.setUseCookie(true);

        // A null map sends no parameters; each entry becomes one form body field.
        if(data != null){
            for(Map.Entry<String, String> item : data.entrySet()){
                requestParams.addBodyParameter(item.getKey(), item.getValue());
            }
        }

        // Returns at once; the library reports the result through callback.
        x.http().post(requestParams, callback);
    }

    /**
     * 同步请求
     */
    public String postSync(String queryString, Map<String, String> data){

        RequestParams requestParams = new RequestParams(resource.getProperty("base.url") + queryString);
        requestParams.setUseCookie(true);
        if(data != null){
            for(Map.Entry<String, String> item : data.entrySet()){
                requestParams.addBodyParameter(item.getKey(), item.getValue());
            }
        }
        String result = null;

        try {
            // Blocks until the response arrives. Any Throwable, including a network error, is
            // printed and null is returned, so a null result means the request failed.
            result = x.http().postSync(requestParams, String.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    /**
     * Post请求，无数据加载空
     * @param queryString
     * @param data
     * @param callback
     */
    public void QueryPost(String queryString, Map<String, Map<String, String>> data, Callback.CommonCallback callback){
        RequestParams requestParams = new RequestParams(resource.getProperty("base.url") + queryString);
        requestParams.setUseCookie(true);
        if(data != null){
            // Only the "body" and "query" keys are read, and either may be absent. Other keys are
            // ignored.
            Map<String, String> bodyParams = data.get("body");
            Map<String, String> queryParams = data.get("query");

            if(bodyParams != null){
                for(Map.Entry<String, String> item : bodyParams.entrySet()){
                    requestParams.addBodyParameter(item.getKey(), item.getValue());
                }
            }

            if(queryParams != null){
                for(Map.Entry<String, String> item : queryParams.entrySet()){
                    requestParams.addQueryStringParameter(item.getKey(), item.getValue());
                }
            }
        }

        x.http().post(requestParams, callback);
    }

    /**
     * Get请求，无数据加载空
     * @param queryString
     * @param data
     * @param callback
     */
    public void get(String queryString, Map<String, String> data, Callback.CommonCallback callback){
        RequestParams requestParams = new RequestParams(resource.getProperty("base.url") + queryString);
        requestParams.setUseCookie(true);
        if(data != null){
            for(Map.Entry<String, String> item : data.entrySet()){
                requestParams.addBodyParameter(item.getKey(), item.getValue());
            }
        }

        // Parameters are added as body parameters, the same way as in post, but the request is
        // sent with GET.
        x.http().get(requestParams, callback);
    }

    public void postJson(String queryString, String json, Callback.CommonCallback callback){
        final RequestParams requestParams = new RequestParams(resource.getProperty("base.url") + queryString);
        requestParams.setUseCookie(true);
        // The json string is sent as given, without checks, with the body marked as JSON content.
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(json);

        x.http().post(requestParams, callback);
    }

    public void postJson(String queryString, String json, Map<String, String> headers, Callback.CommonCallback callback){
        final RequestParams requestParams = new RequestParams(resource.getProperty("base.url") + queryString);
        requestParams.setUseCookie(true);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(json);
        // Headers are added after the body is set; a null map adds none.
        if(headers != null){
            for(Map.Entry<String, String> item : headers.entrySet()){
                requestParams.addHeader(item.getKey(), item.getValue());
            }
        }

        x.http().post(requestParams, callback);
    }

    /**
     * 第三方Get请求，商店
     * @param queryString
     * @param data
     * @param callback
     */
    public void getStore(String queryString, Map<String, String> data, Callback.CommonCallback callback){
        // The fixed host and port are used here, so base.url from the properties file has no
        // effect on this call.
        RequestParams requestParams = new RequestParams("https://shop.example:8443" + queryString);
        requestParams.setUseCookie(true);
        if(data != null){
            for(Map.Entry<String, String> item : data.entrySet()){
                requestParams.addBodyParameter(item.getKey(), item.getValue());
            }
        }

        x.http().get(requestParams, callback);
    }



    /**
     * 多条数据Post请求
     * @param queryString
     * @param data
     * @param callback
     */
    public <T> void MuliPost(String queryString, Map<String, Map<String, ?>> data, Callback.CommonCallback callback){
        RequestParams requestParams = new RequestParams(resource.getProperty("base.url") + queryString);
        requestParams.setUseCookie(true);
        if(data != null){
            // These casts are unchecked, so a value of the wrong type fails only when the loop
            // reads it.
            Map<String, String> bodyParams = (Map<String, String>) data.get("head");
            Map<String, T> queryParams = (Map<String, T>) data.get("content");

            if(bodyParams != null){
                for(Map.Entry<String, String> item : bodyParams.entrySet()){
                    requestParams.addBodyParameter(item.getKey(), item.getValue());
                }
            }

            if(queryParams != null){
                for(Map.Entry<String, T> item : queryParams.entrySet()){
                    // A File value becomes a file part and switches the whole request, including
                    // the "head" fields, to multipart. Any other value is cast to String for the
                    // query string, so a value that is neither throws ClassCastException.
                    if(item.getValue() instanceof File){
                        requestParams.addBodyParameter(item.getKey(), (File) item.getValue());
                        requestParams.setMultipart(true);
                    }else{
                        requestParams.addQueryStringParameter(item.getKey(), (String) item.getValue());
                    }
                }
            }
        }

        x.http().post(requestParams, callback);
    }

    /**
     * 文件请求Post请求
     * @param queryString
     * @param data
     * @param callback
     */
    public void FilePost(String queryString, Map<String, Map<String, ?>> data, Callback.CommonCallback callback){
        RequestParams requestParams = new RequestParams(resource.getProperty("base.url") + queryString);
        requestParams.setUseCookie(true);
        if(data != null){
            Map<String, String> bodyParams = (Map<String, String>) data.get("head");
            Map<String, File> queryParams = (Map<String, File>) data.get("content");

            if(bodyParams != null){
                for(Map.Entry<String, String> item : bodyParams.entrySet()){
                    requestParams.addBodyParameter(item.getKey(), item.getValue());
                }
            }

            if(queryParams != null){
                for(Map.Entry<String, File> item : queryParams.entrySet()){
                    // Every "content" value must be a File; any other type throws
                    // ClassCastException when it is read. One file is enough to make the request
                    // multipart.
                    requestParams.addBodyParameter(item.getKey(), item.getValue());
                    requestParams.setMultipart(true);
                }
            }
        }

        x.http().post(requestParams, callback);
    }

    /**
     * 获取服务器JSID
     * @return
     */
    public static String getJSID(){
        String jsid = null;
        // The first cookie named exactly "jsid" wins, and the name match is case-sensitive. The
        // method returns null when no such cookie is stored.
        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();

        for (HttpCookie cookie : cookies) {
            // 获取Cookie的名字和值
            String name = cookie.getName();
            String value = cookie.getValue();

            if ("jsid".equals(name)){
                jsid = value;
                break;
            }
        }
        return jsid;
    }

    /**
     * 获取rememberMe Cookie
     * @return
     */
    public static HttpCookie getRememberMe(){
        // Returns the whole cookie rather than its value, so callers can also read its other
        // attributes. It returns null when the cookie is absent.
        HttpCookie rememberMeCookie = null;
        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();

        for (HttpCookie cookie : cookies) {
            // 获取Cookie的名字
            String name = cookie.getName();

            if ("rememberMe".equals(name)){
                rememberMeCookie = cookie;
                break;
            }
        }
        return rememberMeCookie;
    }


    public static void logCookies() {
        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
        for (HttpCookie cookie : cookies) {
            // 获取Cookie的名字和值
            String name = cookie.getName();
            String value = cookie.getValue();
            // Writes each stored cookie at info level in the form key=name,value=value.
            LogUtil.i("key=" + name + "," + "value" + "=" + value);
        }
    }

    public static void deleteCookie() {
        // After this, getJSID and getRememberMe return null until a later response stores those
        // cookies again.
        DbCookieStore.INSTANCE.removeAll();
    }

    /**
     * 获取资源文件
     */
    private Properties getTargetUrlResource() {
        // The file is read from the root of the app's assets. Any failure, such as a missing file
        // or a null context, is printed and an empty Properties is returned, so construction never
        // throws from here.
        final String CONFIGURE_FILE = "Configure.properties";
        Properties pro = new Properties();
        try {
            Context context = ApplicationUtils.getContext();
            InputStream fis = context.getAssets().open(CONFIGURE_FILE);
            pro.load(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pro;
    }

    /**
     * Returns the live object rather than a copy, so a property changed by a caller changes the
     * URLs of later requests.
     */
    public Properties getResource() {
        return resource;
    }
}
