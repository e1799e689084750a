/*
 * show walks the window's visible view tree for its texts and draws that same tree into a bitmap,
 * so the printout and the image match what is on screen. restart clears the screens but not the
 * stored login, and the second launch relies on that login.
 */
package com.bellerel.fastorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.User.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B test -Dtest=AppStart; left out of the plain test run): launches the app as a
 * new user, then logs in and launches it again as that remembered user. Prints each screen and writes its PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        LoginActivity login = follow(LoginActivity.class);
        show(login, "start-login");
        logIn(login, "13800000001", "123456");
        // closeScreens leaves stored preferences and cookies in place, so the relaunch finds the
        // logged-in user.
        restart();
        MainActivity main = follow(MainActivity.class);
        // The view may not exist until the main screen's content is inflated, hence the null check
        // before isShown.
        idleUntil(() -> main.findViewById(R.id.tv_university) != null && main.findViewById(R.id.tv_university).isShown());
        show(main, "start-main");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== Screen: " + activity.getClass().getName() + texts);
        // The decor view's laid-out size sets the image size. w360dp-h640dp at xhdpi (2x) gives
        // 720 by 1280 pixels, drawn for real under the NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== PNG: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false for a view or any of its ancestors being hidden, so nothing in a hidden
        // subtree is listed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText contributes its hint instead, as the user would see it.
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                texts.append("\n  ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
