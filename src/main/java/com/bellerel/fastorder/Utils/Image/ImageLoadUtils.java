/*
 * Thin wrappers over the xUtils image loader: bindImage and the three-argument LoadDrawable do the
 * same bind of an address to an ImageView, while the two-argument LoadDrawable hands the loaded
 * Drawable to a callback using default options.
 */
package com.bellerel.fastorder.Utils.Image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * xUtils 图片加载
 */
public class ImageLoadUtils {

    /**
     * 把地址（网址或本地文件）的图片显示到 imageView，options 为 null 时用默认设置
     */
    public static void bindImage(ImageView imageView, String fileName, ImageOptions options) {
        x.image().bind(imageView, fileName, options);
    }

    /**
     * 加载图片，结果交给 callback
     */
    public static void LoadDrawable(String url, Callback.CommonCallback<Drawable> callback) {
        x.image().loadDrawable(url, ImageOptions.DEFAULT, callback);
    }

    public static void LoadDrawable(String url, ImageView imageView, ImageOptions options) {
        x.image().bind(imageView, url, options);
    }
}
