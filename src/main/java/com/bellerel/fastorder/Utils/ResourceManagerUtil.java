/*
 * Thin static wrappers that resolve strings, string arrays, drawables, colors, pixel dimensions
 * and inflated layouts through one application context.
 */
package com.bellerel.fastorder.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 获取资源文件的工具类
 */
public class ResourceManagerUtil {
    /**
     * Captured once when the class loads, so ApplicationUtils must already hold a context by then.
     * If it is null here, every method throws.
     */
    private static Context context = ApplicationUtils.getContext();

    public static String getString(int resId) {
        return context.getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static Drawable getDrawable(int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    public static int getDimen(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static View inflate(int resId) {
        return View.inflate(context, resId, null);
    }
}
