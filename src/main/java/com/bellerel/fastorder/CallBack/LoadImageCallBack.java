/*
 * Loads in two steps. The first step receives the server's string reply and parses it into a
 * JsonResult. On status 200, the data is read as an image URL and passed with the caller's
 * Drawable callback to ImageLoadUtils.LoadDrawable. On any other status, the result's message is
 * shown as a short Toast using the application context, and no image load starts.
 */
package com.bellerel.fastorder.CallBack;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Image.ImageLoadUtils;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;

import org.xutils.common.Callback;

/**
 * 从服务器中加载文件的通用方法：
 *
 *因为可能需要重写回调方法，所以我们的构造方法接受一个回调方法参数，
 *把外部需要的回调onsuccess方法以及onerror什么方法在new这个之后就能
 * 直接重写，
 *
 * 好处就是简化调用了并且有加载逻辑等方法
 */
public class LoadImageCallBack implements Callback.CommonCallback<String>{

    /**
     * The caller's handler for the second, Drawable load. It is stored as given and handed on only
     * when the status is 200.
     */
    private Callback.CommonCallback<Drawable> callback;

    public LoadImageCallBack(Callback.CommonCallback<Drawable> callback){
        this.callback = callback;
    };

    @Override
    public void onSuccess(String result) {
        JsonResult jsonResult = JsonResult.format(result);
        if(jsonResult.getStatus() == 200){
            String url = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()),String.class);
            ImageLoadUtils.LoadDrawable(url,callback);
        }else {
            Toast.makeText(ApplicationUtils.getContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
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
