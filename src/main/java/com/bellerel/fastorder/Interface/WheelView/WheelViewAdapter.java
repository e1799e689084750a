package com.bellerel.fastorder.Interface.WheelView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮控件Adapter接口
 */
public interface WheelViewAdapter {
    
    /**
     * 获取Item总条数
     * @return count of items
     */
    int getItemsCount();
    
    /**
     * 根据位置获取View
     * @param index 第几条Item
     * @param cachedView 缓存view
     * @param parent 父Group
     * @return
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * 获取空视图，主要用于Wheel滚动时填充区域
     * @param cachedView 缓存view
     * @param parent 父Group
     * @return
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Adapter可观察实体注册回调
     * @param observer 观察者对象
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Adapter可观察实体去注册回调
     * @param observer 观察者对象
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
