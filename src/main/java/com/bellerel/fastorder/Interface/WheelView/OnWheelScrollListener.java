package com.bellerel.fastorder.Interface.WheelView;

import com.bellerel.fastorder.Widget.wheel.WheelView;

/**
 * 监听函数
 */
public interface OnWheelScrollListener {

    /**
     * 滚动开始回调函数
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束回调函数
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
