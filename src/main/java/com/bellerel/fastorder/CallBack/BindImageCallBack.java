/*
 * Handles the string reply of an xUtils request. The reply is parsed into a JsonResult. When its
 * status is 200, the data is read as a file name and passed with the stored ImageView to
 * ImageLoadUtils.bindImage. Any other status only logs the result's message.
 */
package com.bellerel.fastorder.CallBack;

import android.widget.ImageView;

import com.bellerel.fastorder.Utils.Image.ImageLoadUtils;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class BindImageCallBack implements Callback.CommonCallback<String>{

    /**
     * The view that receives the image. It is set once in the constructor and used on every
     * successful reply.
     */
    private ImageView img ;

    public BindImageCallBack(ImageView img) {
        this.img = img;
    }

    @Override
    public void onSuccess(String result) {

        JsonResult jsonResult = JsonResult.format(result);
        if(jsonResult.getStatus() == 200){
            String filename = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()),String.class);
            LogUtil.i(result);
            ImageLoadUtils.bindImage(img,filename,null);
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
