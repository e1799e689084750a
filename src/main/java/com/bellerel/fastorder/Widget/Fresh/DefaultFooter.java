/*
 * SpringView footer that shows the load-more prompts in the txt_pro color and changes its text as
 * the user pulls up.
 */
package com.bellerel.fastorder.Widget.Fresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bellerel.fastorder.R;

/**
 * SpringView默认尾部
 */
public class DefaultFooter extends SpringView.DragView {

    public DefaultFooter(Context context) {
        super(context, "上拉加载更多", "释放加载更多", "正在加载");
        setTextColor(ContextCompat.getColor(context, R.color.txt_pro));
    }
}
