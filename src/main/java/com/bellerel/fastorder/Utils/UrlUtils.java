/*
 * Builds a query string of key=value pairs joined by & from a map.
 */
package com.bellerel.fastorder.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlUtils {
    /**
     * 把请求字符串参数放到url中
     * @param map
     * @return
     */
    public static String mapToUrl(Map<String,String> map){
        // Pair order follows the map's key iteration order. Keys and values are URL-encoded in
        // UTF-8.
        List<String> paramsNameOrder = new ArrayList<>(map.keySet());
        StringBuilder builder = new StringBuilder();
        // Stops before the last key so no trailing & is written. Example: keys a then b with
        // values 1 2 and x give a=1+2&b=x. An empty map makes the last index -1 and throws.
        for(int i = 0; i < paramsNameOrder.size() - 1; i++){
            builder.append(encode(paramsNameOrder.get(i)) + "=" + encode(map.get(paramsNameOrder.get(i))));
            builder.append("&");
        }
        builder.append(encode(paramsNameOrder.get(paramsNameOrder.size() - 1)) + "=" + encode(map.get(paramsNameOrder.get(paramsNameOrder.size() - 1))));

        return builder.toString();
    }

    private static String encode(String s){
        try {
            // String.valueOf turns a null value into the text null before encoding.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
