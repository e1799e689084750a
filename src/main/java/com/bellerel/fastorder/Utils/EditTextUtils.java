/*
 * Recolors an EditText's text cursor through reflection. It reads TextView's private cursor
 * resource id and Editor object, loads that drawable twice and tints both copies with SRC_IN. It
 * then writes the pair into the Editor's private cursor array. Any reflection or lookup failure is
 * swallowed, and because only the last step writes anything, the cursor stays unchanged.
 */
package com.bellerel.fastorder.Utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class EditTextUtils {

    /** 
     * 设置EditTextt指针的颜色，此工具类暂时只支持原生的EditText 
     * @param editText 
     * @param color 颜色值 
     */ 
    public static void setCursorDrawableColor(EditText editText, int color) { 
        try { 
            //获取EditText的mCursorDrawableRes字段 
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes"); 
            field.setAccessible(true); 
            int drawableResId = field.getInt(editText); 

            //获取Editor对象 
            field = TextView.class.getDeclaredField("mEditor"); 
            field.setAccessible(true); 
            Object editor = field.get(editText); 

            //获取光标的Drawable 
            Drawable[] drawables = {editText.getContext().getResources().getDrawable(drawableResId),
                    editText.getContext().getResources().getDrawable(drawableResId)}; 

            //修改Drawable的Color值 
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN); 
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN); 

            //将mCursorDrawable的值设为为修改color之后的Drawable 
            field = editor.getClass().getDeclaredField("mCursorDrawable"); 
            field.setAccessible(true); 
            // The whole array is replaced with two separately loaded Drawables, so each slot has
            // its own instance. This only works where the Editor declares a field with this name;
            // otherwise the lookup throws and is ignored.
            field.set(editor, drawables); 
        } catch (Throwable ignored) { 
        } 
    }
}
