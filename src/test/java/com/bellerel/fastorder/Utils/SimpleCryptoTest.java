/*
 * Checks that SimpleCrypto.encrypt output decrypts to the same text with the same 16-character
 * key, and that decrypting with a different key throws.
 */
package com.bellerel.fastorder.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SimpleCryptoTest {

    @Test
    public void decryptGivesTheTextBackOnlyWithTheSameKey() throws Exception {
        String cipher = SimpleCrypto.encrypt("1111111111111111", "张三 13800000000");
        assertEquals("张三 13800000000", SimpleCrypto.decrypt("1111111111111111", cipher));
        try {
            SimpleCrypto.decrypt("AES_KEY_16_BYTES", cipher);
            fail("a wrong key must not decrypt");
        } catch (Exception expected) {
            // 调用方在 catch 里把值当作 null
        }
    }
}
