/*
 * Callback an adapter uses to pass its clicked item of type T.
 */
package com.bellerel.fastorder.Interface.Adapter;

/**
 * adapter中的点击事件接口
 */
public interface AdapterClickListener<T> {
    void OnClick(T data);
}
