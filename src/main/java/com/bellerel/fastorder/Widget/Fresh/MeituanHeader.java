/*
 * SpringView header with the same refresh prompts as the default one, drawn in the main theme
 * color instead.
 */
package com.bellerel.fastorder.Widget.Fresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bellerel.fastorder.R;

/**
 * SpringView美团样式头部(主题色文字)
 */
public class MeituanHeader extends SpringView.DragView {

    public MeituanHeader(Context context) {
        super(context, "下拉刷新", "释放刷新", "正在刷新");
        setTextColor(ContextCompat.getColor(context, R.color.main));
    }
}
