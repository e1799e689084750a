/*
 * Photo source menu and crop launcher for a host Activity. show builds a bottom menu with album,
 * camera and cancel rows; album and camera each start the matching system activity for a result.
 * The host's onActivityResult then passes the chosen Uri or the camera Bitmap to a photoClip
 * overload, which starts the crop activity for a square result. The pickers start from the
 * activity passed to show, and the crop starts from the one passed to the constructor.
 */
package com.bellerel.fastorder.Widget.popMenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.R;

/**
 * 上传头像的底部菜单：从相册选(请求码0x02)或拍照(0x03)，结果交给photoClip裁剪(0x04)，
 * 都由宿主Activity的onActivityResult接收。
 * flag: 弹菜单时传null，裁剪时传"0"，两种用法都不需要读取它。
 */
public class UpLoadImageBottomPopMenu<T extends Activity> {

    private static final int REQUEST_ALBUM = 0x02;
    private static final int REQUEST_CAMERA = 0x03;
    private static final int REQUEST_CLIP = 0x04;
    /**
     * Crop output width and height in pixels, sent as outputX and outputY.
     */
    private static final int CLIP_SIZE = 300;

    private final T activity;
    private Dialog dialog;

    public UpLoadImageBottomPopMenu(T activity, String flag) {
        this.activity = activity;
    }

    public void show(final T activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_bottom_menu, null);
        TextView tv_album = (TextView) view.findViewById(R.id.tv_menu_first);
        tv_album.setText("从相册选择");
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        TextView tv_camera = (TextView) view.findViewById(R.id.tv_menu_second);
        tv_camera.setText("拍照");
        // The second row of the shared layout is made visible here; the contact menu leaves that
        // row untouched.
        tv_camera.setVisibility(View.VISIBLE);
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // No output Uri is passed, so the camera returns only a small thumbnail Bitmap in
                // its result, which is what photoClip(Bitmap) takes.
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        view.findViewById(R.id.tv_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = TouchUsBottomPopMenu.showBottom(activity, view);
    }

    /**
     * 裁剪相册选中的图片
     */
    public void photoClip(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        startClip(intent);
    }

    /**
     * 裁剪拍照得到的图片
     */
    public void photoClip(Bitmap bitmap) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        // The bitmap itself travels inside the Intent extras rather than being referenced by a
        // Uri.
        intent.putExtra("data", bitmap);
        startClip(intent);
    }

    /**
     * 正方形裁剪，裁好的图片以"data"返回
     */
    private void startClip(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CLIP_SIZE);
        intent.putExtra("outputY", CLIP_SIZE);
        // Asks the crop activity to put the cropped bitmap in the result Intent's data extra
        // instead of writing it to a file.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CLIP);
    }
}
