/*
 * SpringView footer with the same load-more prompts as the default one, drawn in the main theme
 * color instead.
 */
package com.bellerel.fastorder.Widget.Fresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bellerel.fastorder.R;

/**
 * SpringView美团样式尾部(主题色文字)
 */
public class MeituanFooter extends SpringView.DragView {

    public MeituanFooter(Context context) {
        super(context, "上拉加载更多", "释放加载更多", "正在加载");
        setTextColor(ContextCompat.getColor(context, R.color.main));
    }
}
