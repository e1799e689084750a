/*
 * Logs the raw reply and parses it into a JsonResult. On status 200, its data is read as an image
 * URL and loaded into the stored ImageView with the stored ImageOptions through
 * ImageLoadUtils.LoadDrawable. Any other status logs the result's message instead of loading.
 */
package com.bellerel.fastorder.CallBack;

import android.widget.ImageView;

import com.bellerel.fastorder.Utils.Image.ImageLoadUtils;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;

/**
 * 从服务器返回的数据中取出图片的url，并加载到ImageView中
 */
public class CommonImageUrlCallBack implements Callback.CommonCallback<String> {

    private ImageView iv_image;
    /**
     * Display options kept exactly as the constructor receives them and passed unchanged to every
     * load.
     */
    private ImageOptions options;

    public CommonImageUrlCallBack(ImageView iv_image,ImageOptions options){
        this.iv_image = iv_image;
        this.options = options;
    }


    @Override
    public void onSuccess(String result) {
        LogUtil.i("获取图片url："+result);
        JsonResult jsonResult = JsonResult.format(result);
        if(jsonResult.getStatus() == 200){
            // The data object is written back to JSON text and then read as a String to get the
            // URL.
            String url = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()),String.class);
            ImageLoadUtils.LoadDrawable(url,iv_image,options);
        }else {
            LogUtil.e(jsonResult.getMsg());
        }

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException e) {

    }

    @Override
    public void onFinished() {

    }
}
