/*
 * Runs the splash screen: two seconds after creation it asks the server's /app/boot endpoint for
 * an ad image URL. If an image comes back and loads, it is shown behind a fading cover image
 * before the app moves on; an empty answer or any failure skips straight to autoLogin. autoLogin
 * reads the stored preferences and either opens the login screen or replays the remembered cookie
 * against /customer/info. AutoLoginCallBack then stores the customer, signs into the IM service
 * and opens the main screen. The timed steps are carried by a Handler and by runnables held in
 * fields, and each login or main-screen branch finishes this activity after starting the next one.
 */
package com.bellerel.fastorder.Activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.User.LoginActivity;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.CustomerConstant;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.ImageLoadUtils;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.LoginTimeUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Utils.StringUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseActivity  implements Animation.AnimationListener{
    public static final String PACKAGE_NAME = "com.bellerel.fastorder";
    @ViewInject(R.id.ll_start)
    private LinearLayout ll_start;
    @ViewInject(R.id.iv_start)
    private ImageView iv_start;
    /**
     * Delay in milliseconds between onCreate and the /app/boot request, so the layout's own splash
     * image stays up for at least two seconds.
     */
    private static final int SPLASH_DISPLAY_LENGTH=2000;
    /**
     * Milliseconds the ad stays fully visible after the cover image has faded out, before
     * autoLogin runs.
     */
    private static final int SPLASH_SHOWAD_LENGTH=2500;
    /**
     * Passed to LoginTimeUtil.isExpired. autoLogin replays the saved cookie only when that call
     * returns true; otherwise it clears the stored preferences and asks for a new login.
     */
    private static final int expireTime=30;//过期时间
    /**
     * getAdable is kept in a field so onDestroy can cancel the pending boot request. runnable is
     * posted after the fade and leads to autoLogin.
     */
    private Runnable getAdable;
    private Handler handler;
    private Runnable runnable;
    private boolean isLatest = true;//最新应用
    private SweetAlertDialog errorDialog;
    private SweetAlertDialog update_dialog;
    /**
     * Read once per instance from the properties HttpUtil exposes; both endpoints used here are
     * appended to it.
     */
    private String base_url = HttpUtil.getInstance().getResource().getProperty("base.url");
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        errorDialog=new SweetAlertDialog(StartActivity.this, SweetAlertDialog.ERROR_TYPE);
        errorDialog.setTitleText("更新出错");
        errorDialog.setConfirmText("确定");
        errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                errorDialog.dismiss();
                AppManager.getAppManager().AppExit();
            }
        });
        // When another activity already sits below this one in its task, the splash closes at once
        // and no timers or requests are started.
        if (!this.isTaskRoot()){
            finish();
            return;
        }
        if (!StringUtils.isEmpty(SharedPreferencesUtil.getData("login_time",""))){
            LogUtil.i("上次登录时间："+SharedPreferencesUtil.getData("login_time",""));
        }
        this.runnable = new StartRunnable();
        this.handler=new Handler();
        this.getAdable=new GetAdAble();
        // Only the boot request is scheduled here; every later step is driven by a callback.
        handler.postDelayed(getAdable,SPLASH_DISPLAY_LENGTH);
    }

    private class GetAdAble implements Runnable{
        @Override
        public void run() {
            // The boot request is sent without cookies and identifies the client only by
            // CustomerConstant.type.
            RequestParams params=new RequestParams(base_url+"/app/boot");
            params.setUseCookie(false);
            params.addBodyParameter("userType", String.valueOf(CustomerConstant.type));
            x.http().get(params,new AdUrlCallBack());
        }
    }

    private class StartRunnable implements Runnable{
        @Override
        public void run() {
            autoLogin();
        }
    }


    private class AdUrlCallBack implements Callback.CommonCallback<String>{
        @Override
        public void onSuccess(String result) {
            LogUtil.i("启动页广告地址："+result);
            // Status 200 with a non-empty string in data means there is an ad. Any other status,
            // an empty URL or a network error falls back to autoLogin with no ad.
            JsonResult jsonResult=JsonResult.format(result);
            if (jsonResult.getStatus()==200){
                String img_url = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()),String.class);
                if (StringUtils.isEmpty(img_url)){
                    autoLogin();
                }else{
                    // autoLogin is deferred until the image has loaded and the fade and display
                    // timers have both run.
                    ImageLoadUtils.LoadDrawable(img_url,new AdImgCallBack());
                }
            }else {
                autoLogin();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            LogUtil.e("获取广告页出错："+throwable.getMessage());
            autoLogin();
        }
        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Chooses one of three exits from the stored rememberMe value. If none is stored, it goes to
     * LoginActivity. If a value is stored and LoginTimeUtil.isExpired returns true, the value is
     * decrypted with the local key and sent as the Cookie header to /customer/info. Otherwise the
     * user is told to log in again, the preferences are cleared and LoginActivity opens.
     */
    private void autoLogin() {
        //获取记住我的cookie(从而获取登录状态)
        if (StringUtils.isEmpty(SharedPreferencesUtil.getData("rememberMe",""))){
            LogUtil.i("rememberMe："+SharedPreferencesUtil.getData("rememberMe",""));
            //无登录状态
            //进入登录界面
            LoginActivity.actionStart(StartActivity.this);
            this.finish();
        }else {
            if (LoginTimeUtil.isExpired(expireTime)){
                LogUtil.i("rememberMe：******");
                String cookie = null;
                try {
                    // The preference holds the cookie encrypted with SimpleCrypto's local key. A
                    // decryption exception is only printed, and the request below is still sent.
                    cookie = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("rememberMe", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取登录状态
                RequestParams params=new RequestParams(base_url+"/customer/info");
                params.setUseCookie(true);
                params.addHeader("Cookie","rememberMe="+cookie);
                x.http().get(params,new AutoLoginCallBack());
            }else {
                Toast.makeText(getApplicationContext(),"由于您长时间未登录,请重新登录",Toast.LENGTH_LONG).show();
                SharedPreferencesUtil.clearData();
                //进入登录页面
                LoginActivity.actionStart(StartActivity.this);
                this.finish();
            }
        }

    }

    /**
     * Handles the /customer/info answer; a 200 status means the server still accepts the
     * remembered cookie.
     */
    private class AutoLoginCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i("自动登录结果："+result);
            final JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus()==200){
                final Customer customer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                //注册IM后登录
                JMessageClient.register(String.valueOf(customer.getId()), customer.getSalt(), new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        JMessageClient.login(String.valueOf(customer.getId()), customer.getSalt(), new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {

                            }
                        });
                    }
                });
                // A default school is filled in only when none has been stored yet.
                if (StringUtils.isEmpty(SharedPreferencesUtil.getData("university", ""))){
                    // TODO: 配置当前学校
                    SharedPreferencesUtil.putData("university","天津工业大学");
                }
                //保存登录时间
                LoginTimeUtil.saveLoginTime();
                //保存本地数据
                try {
                    // Each profile field is encrypted with the local key before it is stored. If
                    // one encryption throws, the remaining fields are skipped, but the main screen
                    // still opens.
                    SharedPreferencesUtil.putData("user_phone", SimpleCrypto.encrypt(SimpleCrypto.localKey(),customer.getPhone()));
                    SharedPreferencesUtil.putData("user_name", SimpleCrypto.encrypt(SimpleCrypto.localKey(),customer.getUsername()));
                    SharedPreferencesUtil.putData("user_logoUrl", SimpleCrypto.encrypt(SimpleCrypto.localKey(),customer.getLogoUrl()));
                    SharedPreferencesUtil.putData("user_code", SimpleCrypto.encrypt(SimpleCrypto.localKey(),customer.getCode()));
                    SharedPreferencesUtil.putData("user_school", SimpleCrypto.encrypt(SimpleCrypto.localKey(),customer.getSchool()));
                    SharedPreferencesUtil.putData("user_id", SimpleCrypto.encrypt(SimpleCrypto.localKey(),String.valueOf(customer.getId())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainActivity.actionStart(StartActivity.this);
                StartActivity.this.finish();
            } else {
                // A rejected cookie is removed from the HTTP layer, the server's message is shown,
                // and the user is sent to manual login.
                HttpUtil.deleteCookie();
                Toast.makeText(StartActivity.this.getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
                LoginActivity.actionStart(StartActivity.this);
                StartActivity.this.finish();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            // A network failure is handled like a rejected cookie: the cookie is deleted and the
            // login screen opens.
            LogUtil.e("请求失败:" + throwable.toString());
            Toast.makeText(StartActivity.this.getApplicationContext(), "登录异常：  请连接网络后重启亲", Toast.LENGTH_SHORT).show();
            HttpUtil.deleteCookie();
            LoginActivity.actionStart(StartActivity.this);
            StartActivity.this.finish();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    private class AdImgCallBack implements Callback.CommonCallback<Drawable>{
        @Override
        public void onSuccess(Drawable drawable) {
            LogUtil.i("启动页广告加载成功");
            // The ad becomes the container's background; iv_start, drawn over it, is then faded
            // out to reveal it.
            ll_start.setBackground(drawable);
            animation();
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            LogUtil.e("启动页广告加载失败："+throwable.getMessage());
            autoLogin();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Fades iv_start from opaque to transparent over 1500 ms after a 1000 ms start offset, and
     * fillAfter keeps it transparent afterwards. Together with SPLASH_SHOWAD_LENGTH, autoLogin
     * runs about 1000 + 1500 + 2500 = 5000 ms after the image has loaded.
     */
    private void animation() {
        AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f,0.0f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setFillAfter(true);
        iv_start.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(this);
        alphaAnimation.setStartOffset(1000);
        alphaAnimation.startNow();
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // Starts the ad display period; runnable then calls autoLogin.
        new Handler().postDelayed(this.runnable, SPLASH_SHOWAD_LENGTH);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so the user cannot close the splash while requests and timers
        // are pending.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the boot request if the activity is destroyed within the first two seconds.
        // handler is still null when onCreate returned early at the task-root check.
        if (this.handler!=null&&this.getAdable!=null){
            this.handler.removeCallbacks(this.getAdable);
        }
        super.onDestroy();
    }
}
