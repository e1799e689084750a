/*
 * Shrinks a bitmap's JPEG encoding by lowering quality, then decodes the result back into a Bitmap
 * with the same pixel size.
 */
package com.bellerel.fastorder.Utils.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

    /**
     * 按 JPEG 质量压缩，直到不超过 maxSize（KB），质量最低到 10
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is in whole KB, so 205,000 bytes reads as 200 and passes maxSize 200; at most ten
        // encodes run, quality 100 down to 10.
        while (baos.size() / 1024 > maxSize && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
