/*
 * Opens the name card after logging in and checks that the image view holds a bitmap and that the
 * latest toast is not the user-info failure message.
 */
package com.bellerel.fastorder.Activities.Mine;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NameCardActivityTest extends AppTestBase {

    @Test
    public void cardShowsAQrCodeOfTheUser() throws Exception {
        NameCardActivity.actionStart(logIn("13800000001", "123456"));
        NameCardActivity card = follow(NameCardActivity.class);
        ImageView image = card.findViewById(R.id.iv_card);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertNotEquals("获取用户信息失败", ShadowToast.getTextOfLatestToast());
    }
}
