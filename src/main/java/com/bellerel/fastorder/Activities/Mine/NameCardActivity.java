/*
 * Builds a QR-code business card for the current user. The stored name, phone and logo URL are
 * read from shared preferences, decrypted with SimpleCrypto's local key, packed into a NameCardDto
 * and serialized to JSON. QRCodeUtil draws that JSON into a 480 by 480 bitmap, also given the app
 * logo resource, and the result is shown in iv_card. Any exception along the way is printed and
 * reported with a toast, leaving the image unset; the back button closes the screen.
 */
package com.bellerel.fastorder.Activities.Mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Entity.Mine.NameCardDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.QRCodeUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName NameCardActivity
 * @Description 名片
 */
@ContentView(R.layout.activity_name_card)
public class NameCardActivity extends BaseActivity {

    @ViewInject(R.id.iv_card)
    private ImageView iv_card;

    /**
     * Passed as the height and then the width of the QR bitmap. With both at 480 the argument
     * order has no visible effect, so check it if they ever differ.
     */
    public static final int BAR_CODE_HEIGHT = 480;
    public static final int BAR_CODE_WIDTH = 480;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        try {
            // Each field is decrypted separately; a failure in any of the three skips the whole
            // card and goes to the catch below.
            String name = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_name",""));
            String phone = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_phone",""));
            String logo = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_logoUrl",""));
            NameCardDto nameCardDto = new NameCardDto();
            nameCardDto.setName(name);
            nameCardDto.setPhone(phone);
            nameCardDto.setLogoUrl(logo);
            //生成二维码图片
            Bitmap bitmap = QRCodeUtil.createQRImage(JsonUtils.objectToJson(nameCardDto), BAR_CODE_HEIGHT, BAR_CODE_WIDTH, BitmapFactory.decodeResource(ApplicationUtils.getContext().getResources(), R.mipmap.logo));
            iv_card.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"获取用户信息失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @Description 注解的控件事件
     */
    @Event({R.id.rl_title_back})
    private void getEvent(View view) {
        // Only the title back button is registered, so every handled click finishes the screen.
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NameCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
