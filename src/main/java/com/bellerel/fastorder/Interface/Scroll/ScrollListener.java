/*
 * Single callback fired when the scroll view reaches its bottom.
 */
package com.bellerel.fastorder.Interface.Scroll;

/**
 * ScrollView滚动到底回调
 */
public interface ScrollListener {
    void onBottom();
}
