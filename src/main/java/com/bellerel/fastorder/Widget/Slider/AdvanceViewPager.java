/*
 * A ViewPager subclass that adds nothing to ViewPager and only provides the code and XML
 * constructors.
 */
package com.bellerel.fastorder.Widget.Slider;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 订单页的ViewPager。
 */
public class AdvanceViewPager extends ViewPager {

    public AdvanceViewPager(Context context) {
        super(context);
    }

    public AdvanceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
