/*
 * Shows the signed-in user's profile (name, phone, avatar, student number, university and
 * student-verification label) and lets the user change most of it. The values on screen come from
 * encrypted shared-preference entries that getInfo decrypts. Each edit is posted to the server
 * through HttpUtil, and its callback, on a 200 status, encrypts the new value back into
 * preferences and calls getInfo to redraw. The student record from /student is kept in `student`
 * and gates edits of school and student number. Student-number edits also need codeNums, the
 * allowed lengths for the chosen university, which are fetched on demand and cleared whenever the
 * school changes. Avatar changes run through onActivityResult: album or camera result, then crop,
 * then compress, save to a file, upload to OSS, and finally post the object key to the server.
 */
package com.bellerel.fastorder.Activities.Mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.Home.CollegeSelectActivity;
import com.bellerel.fastorder.Activities.User.LoginActivity;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.Entity.Student;
import com.bellerel.fastorder.Factory.DialogFactory;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.DataUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.BitmapCompressor;
import com.bellerel.fastorder.Utils.Image.ImageUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Dialog.UpdateInfoDialog;
import com.bellerel.fastorder.Widget.popMenu.UpLoadImageBottomPopMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户详细信息界面
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
    /**
     * Request code handed to CollegeSelectActivity; onActivityResult matches it to read the chosen
     * school, and it differs from the 0x02–0x04 codes used by the image flow.
     */
    public static final int SELECT_UNIVERSITY=0X66;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;//标题

    @ViewInject(R.id.civ_user_head)
    private CircleImageView civ_user_head;//头像
    @ViewInject(R.id.tv_user_phone)
    private TextView tv_user_phone;//电话
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;//名字
    @ViewInject(R.id.tv_user_code)
    private TextView tv_user_code;//学号
    @ViewInject(R.id.tv_user_school)
    private TextView tv_user_school;//学校
    @ViewInject(R.id.tv_student)
    private TextView tv_student;//是否认学生证

    /**
     * Only shows a notice when the phone row is tapped; nothing on this screen edits the phone
     * number.
     */
    private SweetAlertDialog phone_warn_dialog;
    //进度Dialog
    private SweetAlertDialog dialog;

    /**
     * Allowed student-number lengths for the current university, one Dictionary per length with
     * the length in dicValue. An empty list means "not loaded": getEvent fetches it on the next
     * tap of the code row, and SchoolCallBack empties it so a new school triggers a fresh fetch.
     */
    private List<Dictionary> codeNums;
    /**
     * Last record parsed from /student, or null before it arrives or when the server sends none.
     * State 1 or null allows school and code edits, any other state blocks them, and state 2 is
     * shown as verified.
     */
    private Student student;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler; it has to come before initView,
        // which touches those views.
        x.view().inject(this);
        // When Android recreates this activity from saved state, every tracked activity is closed
        // through AppManager and the package's launch intent is started in a new task instead of
        // restoring this screen; initView still runs for this instance afterwards.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //destory 重启
            startActivity(intent);
        }
        initView();
    }

    /**
     * Fills the views from the preference cache first and then asks /student asynchronously.
     * onResume, which follows onCreate, repeats both calls, so the first showing requests /student
     * twice.
     */
    private void initView() {
        getInfo();
        HttpUtil.getInstance().get("/student", null, new StudentCallBack());

        tv_title.setText("个人信息");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_1));

        //提示修改电话号码的弹窗
        phone_warn_dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        phone_warn_dialog.setTitleText(ResourceManagerUtil.getString(R.string.warn_title));
        phone_warn_dialog.setContentText(ResourceManagerUtil.getString(R.string.phone_update_cue));
        phone_warn_dialog.setConfirmText("确定");
        phone_warn_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                phone_warn_dialog.dismiss();
            }
        });


        // Starts empty, so the first tap on the code row always goes through getCodeNum.
        codeNums = new LinkedList<>();

        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
    }

    @Event(value = {R.id.rl_user_name, R.id.rl_user_phone, R.id.rl_user_head, R.id.rl_title_back, R.id.rl_user_code, R.id.rl_exit, R.id.rl_user_school,R.id.rl_student,R.id.rl_update_pwd})
    private void getEvent(View view) {
        String user_code = null;
        String user_school = null;
        try {
            user_school = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_school", ""));
            user_code = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_code", ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (view.getId()) {
            case R.id.rl_update_pwd:
                UpdatePwdActivity.actionStart(this);
                break;
            case R.id.rl_user_name:
                // The cast assumes DialogFactory returns an UpdateInfoDialog for this id.
                final UpdateInfoDialog nameDialog = (UpdateInfoDialog) DialogFactory.createDialog(102, this);
                nameDialog.getEdit().setHint("请输入新用户名");
                nameDialog.getEdit().setHintTextColor(ResourceManagerUtil.getColor(R.color.txt_hint));
                nameDialog.setTitleText("修改用户名");
                nameDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nameDialog.dismiss();
                        // The name is trimmed both for the request and for UpdateNameCallBack, so
                        // the cached name is exactly what was sent. Blank input shows a toast and
                        // sends nothing.
                        if (!StringUtils.isBlank(nameDialog.getText())) {
                            Map<String, String> params = new HashMap<>();
                            params.put("username", nameDialog.getText().trim());
                            HttpUtil.getInstance().post("/customer/info/name", params, new UpdateNameCallBack(nameDialog.getText().trim()));
                            // Shown after the post is issued; UpdateNameCallBack dismisses it on
                            // success or error.
                            dialog.show();
                        } else {
                            Toast.makeText(getApplicationContext(), "您的名字不能为空哦亲！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                nameDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nameDialog.dismiss();
                    }
                });
                nameDialog.show();
                break;
            case R.id.rl_user_phone:
                phone_warn_dialog.show();
                break;
            case R.id.rl_user_head:
                UpLoadImageBottomPopMenu<UserInfoActivity> headPopMenu = new UpLoadImageBottomPopMenu<>(this, null);
                headPopMenu.show(this);
                break;
            case R.id.rl_title_back:
                finish();
                break;
            // Needs a school first. When codeNums is empty, getCodeNum loads the lengths and then
            // applies the same state check before opening the dialog; later taps reuse the cached
            // list. For example, a record with state 1 opens the dialog, state 2 shows the "cannot
            // modify" toast, and no record at all opens the dialog.
            case R.id.rl_user_code:
                if (!StringUtils.isEmpty(user_school)) {
                    if (codeNums.isEmpty()) {
                        getCodeNum(user_school);
                    } else {
                        if (student!=null) {
                            if (student.getState()==1) {
                                showUpdateCodeDialog();
                            }else {
                                Toast.makeText(getApplicationContext(), "当前学生信息不可以再修改了哦亲", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            showUpdateCodeDialog();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请选择大学后再填写学号哦亲", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.rl_exit:
                // Logout runs in this order: clear preferences, send /customer/logout without
                // acting on its response, delete cookies, clear DataUtil, clear the push alias,
                // open the login screen, then close the other activities.
                SharedPreferencesUtil.clearData();

                HttpUtil.getInstance().get("/customer/logout", null, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                HttpUtil.deleteCookie();
                DataUtil.clearData();

                //清空 极光别名
                JPushInterface.setAlias(getApplicationContext(), "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        // A result code of 0 is logged as success; any other code is logged as
                        // failure and nothing is retried.
                        if (code == 0) {
                            LogUtil.i("别名已解注册");
                        } else {
                            LogUtil.i("别名解注册失败");
                        }
                    }
                });
                LoginActivity.actionStart(this);
                AppManager.getAppManager().finishOtherActivity(LoginActivity.class);
                LogUtil.i("退出");
                break;
            case R.id.rl_user_school:
                // Same gate as the student-number row. The current school is passed to the
                // selector, and its answer comes back in onActivityResult under SELECT_UNIVERSITY.
                if (student!=null) {
                    if (student.getState()==1) {
                        CollegeSelectActivity.actionStart(this, user_school,SELECT_UNIVERSITY);
                    }else {
                        Toast.makeText(getApplicationContext(), "当前学生信息不可以再修改了哦亲", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    CollegeSelectActivity.actionStart(this, user_school,SELECT_UNIVERSITY);
                }

                break;
            case R.id.rl_student:
                // Verification needs both a cached school and a cached code; the existing record
                // is handed over when one has been loaded.
                if (!StringUtils.isEmpty(user_code)&&!StringUtils.isEmpty(user_school)) {
                        if (student == null) {
                            StudentAuthActivity.actionStart(this);
                        } else {
                            StudentAuthActivity.actionStart(this, student);
                        }
                } else {
                    Toast.makeText(getApplicationContext(), "请先填写好大学和学号哦亲", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks length only, never the characters. With dicValues "10" and "12", a 10-character code
     * passes and an 11-character one fails. An empty codeNums fails every code.
     */
    private boolean isCodeValid(String code) {
        for (int i = 0; i < codeNums.size(); i++) {
            if (code.length()==Integer.valueOf(codeNums.get(i).getDicValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-fills the field with the cached code so the user edits it rather than retyping.
     */
    private void showUpdateCodeDialog() {
        final UpdateInfoDialog updateInfoDialog = new UpdateInfoDialog(this);
        updateInfoDialog.setTitleText("修改学号");
        String user_code = null;
        try {
            user_code = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_code", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateInfoDialog.getEdit().setText(user_code);
        updateInfoDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInfoDialog.dismiss();
                if (updateInfoDialog.getText() != null) {
                    // Trimmed before measuring, so " 2019123456 " counts as 10 characters. The
                    // same trimmed text is posted and passed to CodeCallBack for caching.
                    if (isCodeValid(updateInfoDialog.getText().trim())) {{
                        Map<String, String> params = new HashMap<>();
                        params.put("code", updateInfoDialog.getText().trim());
                        HttpUtil.getInstance().post("/customer/info/code", params, new CodeCallBack(updateInfoDialog.getText().trim()));
                        dialog.show();
                    } }else {
                        Toast.makeText(getApplicationContext(), "亲的大学没有这个位数的学号哦", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "学号不能为空哦亲", Toast.LENGTH_SHORT).show();
                }
            }
        });
        updateInfoDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInfoDialog.dismiss();
            }
        });
        updateInfoDialog.show();
    }

    /**
     * Shows the progress dialog and loads the lengths for the given university. On 200 it fills
     * codeNums and opens the code dialog through the same student-state gate as getEvent. Any
     * other status shows the server's message, and a network error shows a toast; both paths
     * dismiss the dialog first.
     */
    private void getCodeNum(final String university) {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        HttpUtil.getInstance().get("/app/codenum", params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                JsonResult jsonResult = JsonResult.format(result);
                if (jsonResult.getStatus() == 200) {
                    // The payload is re-serialised to JSON and parsed as a list of Dictionary,
                    // because getData is not typed.
                    List<Dictionary> _codeNums = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Dictionary.class);
                    ListUtil.reconvertList(codeNums, _codeNums);
                    if (student!=null) {
                        if (student.getState()==1) {
                            showUpdateCodeDialog();
                        }else {
                            Toast.makeText(getApplicationContext(), "当前学生信息不可以再修改了哦亲", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        showUpdateCodeDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends only the school name; SchoolCallBack caches it locally after the server accepts it.
     */
    private void updateSchool(String school) {
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("university", school);
        HttpUtil.getInstance().post("/customer/info/school", params, new SchoolCallBack(school));
    }

    /**
     * Decrypts five cached fields inside one try, in the order name, phone, logo, code, school. If
     * one throws, it and every field after it stay null. Null or empty values leave the matching
     * view unchanged, so a removed value keeps its old text on screen.
     */
    private void getInfo() {
        String user_name = null;
        String user_phone = null;
        String user_logoUrl = null;
        String user_code = null;
        String user_school = null;
        try {
            user_name = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_name", ""));
            user_phone = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_phone", ""));
            user_logoUrl = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_logoUrl", ""));
            user_code = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_code", ""));
            user_school = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_school", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(user_name)) {
            tv_user_name.setText(user_name);
        }
        if (!StringUtils.isEmpty(user_phone)) {
            tv_user_phone.setText(user_phone);
        }
        if (!StringUtils.isEmpty(user_logoUrl)) {
            // The cached logo value is the OSS object key saved by UpdateLogoCallBack, not a full
            // address; OSSImageUtil resolves it into the image.
            OSSImageUtil.getInstance().bindImage(this, null, user_logoUrl, civ_user_head);
        }
        if (!StringUtils.isEmpty(user_code)) {
            tv_user_code.setText(user_code);
        }
        if (!StringUtils.isEmpty(user_school)) {
            tv_user_school.setText(user_school);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code: SELECT_UNIVERSITY for the school picker, 0x02 and 0x03
        // for album and camera results that are sent to cropping, and 0x04 for the cropped image
        // that gets uploaded.
        switch (requestCode) {
            case SELECT_UNIVERSITY:
                switch (resultCode) {
                    // The "school" extra is read only on CollegeSelectActivity.RESULT_OK; any
                    // other result leaves the school unchanged.
                    case CollegeSelectActivity.RESULT_OK:
                        updateSchool(data.getStringExtra("school"));
                        break;
                    default:
                        break;
                }
                break;
            case 0x02://打开系统相册得到的数据
                // A null intent, as when the picker is backed out of, is ignored.
                if (data != null) {
                    UpLoadImageBottomPopMenu<UserInfoActivity> albumPopMenu = new UpLoadImageBottomPopMenu<>(this, "0");
                    albumPopMenu.photoClip(data.getData());
                }
                break;
            case 0x03://打开系统拍照得到的数据
                if (data != null) {
                    if (data.getExtras() != null) {
                        // The camera result arrives as a Bitmap in the "data" extra and is passed
                        // to cropping directly rather than as a Uri.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        UpLoadImageBottomPopMenu<UserInfoActivity> cameraPopMenu = new UpLoadImageBottomPopMenu<>(this, "0");
                        cameraPopMenu.photoClip(bitmap);
                    }
                }
                break;
            case 0x04:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        // Compressed before being written to a file, so the upload uses the
                        // smaller bitmap.
                        photo = BitmapCompressor.compressBitmap(photo, 900);
                        //将Bitmap保存到本地
                        File file = ImageUtil.BitmapToFile(photo, this);
                        // The key is built from the user id. The same string becomes the OSS
                        // object key, the logoUrl posted to the server and the value cached in
                        // preferences.
                        String key = ImageUtil.getImageName(DataUtil.getUserid());
                        OSSImageUtil.getInstance().uploadImage(key, file.getPath(), new OSSImgCallBack(key));
                        // Shown once the upload has started; OSSImgCallBack dismisses it on the UI
                        // thread in both outcomes it handles.
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getInfo();
        HttpUtil.getInstance().get("/student", null, new StudentCallBack());
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Carries the upload key to the OSS completion callbacks. Their UI work is posted with
     * runOnUiThread. On success the key goes to /customer/info/logo; the failure toast appears
     * only when at least one of the two exceptions is non-null.
     */
    private class OSSImgCallBack implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        private String key = null;

        public OSSImgCallBack(String key) {
            this.key = key;
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            // The progress dialog closes as soon as the upload finishes, before the logo post is
            // sent; UpdateLogoCallBack therefore never touches the dialog.
            UserInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            Map<String, String> params = new HashMap<>();
            params.put("logoUrl", key);
            HttpUtil.getInstance().post("/customer/info/logo", params, new UpdateLogoCallBack(key));
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
            if (clientException != null || serviceException != null) {
                UserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "logo上传失败！！", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Updates `student` and the verification label only on a 200 status; other statuses leave both
     * as they were. State 2 shows verified, and any other state or a null record shows unverified.
     */
    private class StudentCallBack implements CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                student = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Student.class);
                if (student != null) {
                    if (student.getState() == 2) {
                        tv_student.setText("已认证");
                    } else {
                        tv_student.setText("未认证");
                    }
                } else {
                    tv_student.setText("未认证");
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The previous `student` value is kept, so the edit gates keep using the last record
            // that loaded.
            Toast.makeText(getApplicationContext(), "学生信息获取失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Keeps the trimmed code that was sent so it can be cached once the server accepts it.
     */
    private class CodeCallBack implements CommonCallback<String> {
        private String code;

        public CodeCallBack(String code) {
            this.code = code;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("更改学号结果" + result);
            dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                // The cache is updated only after a 200 status, then getInfo shows the new code.
                // On any other status, preferences are left untouched.
                try {
                    SharedPreferencesUtil.putData("user_code", SimpleCrypto.encrypt(SimpleCrypto.localKey(), code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getInfo();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Keeps the school that was sent so it can be cached once the server accepts it.
     */
    private class SchoolCallBack implements CommonCallback<String> {
        private String school;

        public SchoolCallBack(String school) {
            this.school = school;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("更改大学结果" + result);
            dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                try {
                    SharedPreferencesUtil.putData("user_school", SimpleCrypto.encrypt(SimpleCrypto.localKey(), school));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getInfo();
                // Emptying the list makes the next tap on the code row fetch the lengths for the
                // new school instead of checking against the old school's lengths.
                codeNums.clear();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Keeps the trimmed name that was sent so it can be cached once the server accepts it.
     */
    private class UpdateNameCallBack implements CommonCallback<String> {
        private String name;

        public UpdateNameCallBack(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("更改用户名结果：" + result);
            dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                try {
                    SharedPreferencesUtil.putData("user_name", SimpleCrypto.encrypt(SimpleCrypto.localKey(), name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getInfo();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Dismisses only when showing, so a dialog that is already closed is not touched.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Caches the uploaded object key as the logo once the server accepts it; getInfo then binds
     * the new image through OSSImageUtil.
     */
    private class UpdateLogoCallBack implements CommonCallback<String> {
        private String logoUrl;

        public UpdateLogoCallBack(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("更改logo结果" + result);
            JsonResult jsonResult = JsonResult.format(result);
            // Any status other than 200 shows the server's message, and the cached logo keeps
            // pointing at the previous key even though the new image is already uploaded.
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                try {
                    SharedPreferencesUtil.putData("user_logoUrl", SimpleCrypto.encrypt(SimpleCrypto.localKey(), logoUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getInfo();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
