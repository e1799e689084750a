/*
 * One page of the slider library. It keeps a link and an image address, and when the slider asks
 * for its view, it builds a center-cropped ImageView, wires the library's click handling to it and
 * loads the image through OSSImageUtil. The context must be an Activity, because getView casts it
 * to one.
 */
package com.bellerel.fastorder.Widget.Slider;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * 首页广告轮播的一页：图片从OSS加载，点击时带着广告地址回调。
 */
public class MyDefaultSliderView extends BaseSliderView {

    private String banner_url;
    private String imageUrl;
    private ImageView imageView;

    public MyDefaultSliderView(Context context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained with the library's other setters.
     */
    public MyDefaultSliderView setBannerUrl(String banner_url) {
        this.banner_url = banner_url;
        return this;
    }

    public String getBanner_url() {
        return banner_url;
    }

    /**
     * 记下图片地址，轮播创建页面时加载。
     */
    public void loadImage(String url) {
        this.imageUrl = url;
    }

    @Override
    public View getView() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 只绑定点击事件，图片不经Picasso而由OSSImageUtil加载
        bindEventAndShow(imageView, null);
        OSSImageUtil.getInstance().bindImage((Activity) getContext(), null, imageUrl, imageView);
        return imageView;
    }

    /**
     * 释放图片
     */
    public void recycle() {
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView = null;
        }
    }
}
