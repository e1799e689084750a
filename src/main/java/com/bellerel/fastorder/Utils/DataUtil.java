/*
 * Reads the encrypted value stored under user_id and decrypts it with SimpleCrypto's local key.
 * Any exception, including a decryption error, yields null instead of being thrown.
 */
package com.bellerel.fastorder.Utils;

public class DataUtil {
    private static Long userid;

    public static String getUserid(){
        try {
            String aes_user_id = SharedPreferencesUtil.getData("user_id","");
            return SimpleCrypto.decrypt(SimpleCrypto.localKey(), aes_user_id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    public static void clearData(){
        userid = null;
    }
}
