/*
 * Uploads images to an Alibaba Cloud OSS bucket and shows them with xUtils; both paths read their
 * settings from the Properties returned by HttpUtil.getResource() and put objects under the image/
 * folder, so a key passed to uploadImage is the same key bindImage later expects.
 */
package com.bellerel.fastorder.Utils.Image;

import android.app.Activity;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.Properties;

/**
 * 阿里云 OSS 图片上传与显示。设置取自 Configure.properties：
 * oss.endpoint、oss.bucket、oss.host（请求的 Host 头）、oss.accessKeyId、oss.accessKeySecret，
 * 图片显示地址 = image.url + 目录 + 对象名。
 */
public class OSSImageUtil {

    private static final OSSImageUtil instance = new OSSImageUtil();

    /** 图片都放在 OSS 的这个目录下 */
    private static final String FOLDER = "image/";

    /** 默认设置：加载中和失败时显示默认图；占位时也用 CENTER_CROP（圆形头像 CircleImageView 只支持这一种） */
    private static final ImageOptions DEFAULT_OPTIONS = new ImageOptions.Builder()
            .setLoadingDrawableId(R.drawable.default_image)
            .setFailureDrawableId(R.drawable.default_image)
            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .build();

    private OSSImageUtil() {
    }

    public static OSSImageUtil getInstance() {
        return instance;
    }

    /**
     * 把本地文件上传为 objectKey，结果在 SDK 的线程上回调
     */
    public void uploadImage(String objectKey, String localFilePath,
                            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // A new OSSClient is built for every upload from the current properties.
        Properties resource = HttpUtil.getInstance().getResource();
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader(resource.getProperty("oss.host"));
        OSSClient oss = new OSSClient(ApplicationUtils.getContext(), resource.getProperty("oss.endpoint"),
                new OSSPlainTextAKSKCredentialProvider(resource.getProperty("oss.accessKeyId"),
                        resource.getProperty("oss.accessKeySecret")), conf);
        // The object key is image/ plus objectKey, e.g. image/ab12.jpg for objectKey ab12.jpg.
        PutObjectRequest put = new PutObjectRequest(resource.getProperty("oss.bucket"), FOLDER + objectKey, localFilePath);
        // Returns at once; the callback runs on an SDK worker thread, so view updates inside it
        // must be posted to the main thread.
        oss.asyncPutObject(put, callback);
    }

    /**
     * 显示 OSS 上对象名为 objectKey 的图片，options 为 null 时用默认设置
     */
    public void bindImage(Activity activity, ImageOptions options, String objectKey, ImageView imageView) {
        // No slash is inserted between image.url and the folder, so the configured image.url
        // supplies its own trailing slash.
        x.image().bind(imageView, HttpUtil.getInstance().getResource().getProperty("image.url") + FOLDER + objectKey,
                options == null ? DEFAULT_OPTIONS : options);
    }
}
