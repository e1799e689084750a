/*
 * SpringView header that shows the refresh prompts in the txt_pro color and changes its text as
 * the user pulls down.
 */
package com.bellerel.fastorder.Widget.Fresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.bellerel.fastorder.R;

/**
 * SpringView默认头部
 */
public class DefaultHeader extends SpringView.DragView {

    public DefaultHeader(Context context) {
        super(context, "下拉刷新", "释放刷新", "正在刷新");
        setTextColor(ContextCompat.getColor(context, R.color.txt_pro));
    }
}
