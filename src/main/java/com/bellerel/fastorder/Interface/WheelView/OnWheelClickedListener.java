package com.bellerel.fastorder.Interface.WheelView;

import com.bellerel.fastorder.Widget.wheel.WheelView;

/**
 * 当前控件被点击回调函数
 *
 * @see WheelView
 */
public interface OnWheelClickedListener {
    
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
