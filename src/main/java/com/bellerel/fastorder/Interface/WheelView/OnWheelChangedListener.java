package com.bellerel.fastorder.Interface.WheelView;

import com.bellerel.fastorder.Widget.wheel.WheelView;

/**
 * 当前值改变后的回调事件
 *
 * @see WheelView
 */
public interface OnWheelChangedListener {
    
    /**
     * 数据改变回调函数
     * @param wheel 当前数据
     * @param oldValue 老数据
     * @param newValue 新数据
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
