/*
 * Maps a school name to its fixed four-digit code. Unknown names return null, and a null name
 * throws NullPointerException at the string switch.
 */
package com.bellerel.fastorder.Utils.School;

public class SchoolCodeUtil {
    //根据系统返回的学校名，返回自定义的学校编码
    public static String getCode(String name){
        String code = null;
        switch (name){
            case "天津工业大学":
                code = "0101";
                break;
            case "天津师范大学":
                code = "0102";
                break;
            case "天津理工大学":
                code = "0103";
                break;
        }
        return code;
    }
}
