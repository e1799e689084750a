/*
 * A plain ImageView subclass that adds no behavior of its own and keeps both the code and the XML
 * inflation constructors.
 */
package com.bellerel.fastorder.Widget.Image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 菜品、店铺图片控件，由OSSImageUtil.bindImage绑定图片。
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
