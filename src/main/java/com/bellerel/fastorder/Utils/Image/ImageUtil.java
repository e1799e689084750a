/*
 * Prepares picked images for upload: getBitmapFormUri reads a content Uri into a downsampled,
 * compressed Bitmap, BitmapToFile writes a Bitmap to a JPEG in the cache directory, and the
 * getImageName pair builds OSS object names.
 */
package com.bellerel.fastorder.Utils.Image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageUtil {

    /** 选图后的最长边（像素） */
    private static final int MAX_SIDE = 1024;

    /**
     * 把 Bitmap 存成缓存目录下的 JPEG 文件
     */
    public static File BitmapToFile(Bitmap bitmap, Context context) {
        // Named by the current millisecond, so two saves within the same millisecond write to one
        // file.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static Bitmap FileToBitmap(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 从相册返回的 Uri 读图，最长边缩到 MAX_SIDE 以内，再压到 200KB 以内
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream input = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();

        int sampleSize = 1;
        // Doubles the sample size until the longer side fits: 4000x3000 gives 4000, 2000, then
        // 1000, so sampleSize is 4 and the result is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options turn inJustDecodeBounds off so the second pass decodes pixels; the stream
        // is reopened because the first one was consumed.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return BitmapCompressor.compressBitmap(bitmap, 200);
    }

    /**
     * 新图片的 OSS 对象名
     */
    public static String getImageName() {
        return UUID.randomUUID().toString().replace("-", "") + ".jpg";
    }

    /**
     * 以 name（如用户 id）开头的 OSS 对象名，每次不同，换图后地址也随之改变
     */
    public static String getImageName(String name) {
        return name + "_" + System.currentTimeMillis() + ".jpg";
    }
}
