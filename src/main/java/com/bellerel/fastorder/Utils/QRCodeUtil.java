/*
 * Encodes a string as a QR code bitmap. ZXing builds a BitMatrix of the requested size from UTF-8
 * text with the highest error correction level. The matrix is then copied into a black-and-white
 * ARGB pixel array, and the bitmap is passed through BitmapCompressor at quality 100.
 */
package com.bellerel.fastorder.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.bellerel.fastorder.Utils.Image.BitmapCompressor;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {
    public static Bitmap createQRImage(String url, final int width, final int height, Bitmap logo){
        try{
            //判断URL合法性
            if(url == null || "".equals(url)){
                // Null or empty input returns null before any encoding work.
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            //设置UTF-8,防止中文乱码
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置二维码的容错性
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            //width:图片完整的宽;height:图片完整的高
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);

            // The pixel array is row-major. For width 200, the module at x = 3, y = 2 lands at
            // index 2 * 200 + 3 = 403.
            int[] pixels = new int[width * height];//定义数组长度为宽高相乘的值，用于记录矩阵中的像素信息

            for (int y = 0; y < height; y++) {//从行开始迭代矩阵
                for (int x = 0; x < width; x++) {//迭代列
                    if (matrix.get(x,y)) {//如果有黑块点，记录信息
                        pixels[y * width + x] = Color.BLACK;//记录黑块信息
                    }else{
                        pixels[y * width + x] = Color.WHITE;//记录白块信息
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return BitmapCompressor.compressBitmap(bitmap,100);
        }catch(WriterException e){
            e.printStackTrace();
        }
        // Reached only when encoding throws WriterException, so callers must handle a null bitmap.
        return null;
    }
}
