/*
 * Lets the user submit or resubmit a student-card photo along with the university and student
 * number, which are stored locally in encrypted form. The photo is picked from the gallery and
 * previewed in iv_st_front. On commit it is uploaded to OSS, and only after the upload succeeds is
 * the form posted to the commit or the update endpoint. Which endpoint is used depends on whether
 * a Student record was passed in. One progress dialog is shown before the upload and dismissed by
 * whichever callback ends the chain, and the passed Student's state decides which controls stay
 * active.
 */
package com.bellerel.fastorder.Activities.Mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Entity.Student;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.DataUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.ImageUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.MD5;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_student_auth)
public class StudentAuthActivity extends BaseActivity {
    /**
     * Created in initView and shared by getEvent and both callback classes, so initView must have
     * run before bt_commit is handled.
     */
    private SweetAlertDialog dialog;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    /**
     * Null when opened through actionStart(Context); a non-null record selects the update path and
     * reuses its stored card image key.
     */
    private Student student;

    @ViewInject(R.id.iv_st_front)
    private ImageView iv_st_front;
    @ViewInject(R.id.bt_commit)
    private Button bt_commit;


    @ViewInject(R.id.tv_code)
    private TextView tv_code;
    @ViewInject(R.id.tv_university)
    private TextView tv_university;

    /**
     * Set only by onActivityResult; isEmpty refuses to commit while it is still null.
     */
    private Bitmap front;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes before the saved-state check and initView because initView dereferences
        // the injected views; initView still runs even when a restart has just been launched.
        x.view().inject(StudentAuthActivity.this);
        // Recreated from saved state: restart the app from its launcher activity
        if(savedInstanceState != null){
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {
        tv_title.setText("学生认证");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));


        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
        // Both default to empty; if decrypting the school throws after the code succeeded, the
        // code is kept and the university stays empty, which isEmpty later rejects.
        String code = "";
        String university = "";
        try {
            code = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_code", ""));
            university = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_school", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_university.setText(university);
        tv_code.setText(code);
        // State 1 leaves the button and picture clickable with a resubmit label and loads no
        // stored image. States 0 and 2 load the stored image but lock both controls. Any other
        // state loads the image and changes nothing else.
        student = (Student) getIntent().getSerializableExtra("student");
        if (student != null) {
            if (student.getState() != 1) {
                OSSImageUtil.getInstance().bindImage(this, null, student.getStCardFront(), iv_st_front);
            }
            if (student.getState() == 0) {
                bt_commit.setClickable(false);
                bt_commit.setText("审核中");
                iv_st_front.setClickable(false);
            } else if (student.getState() == 2) {
                bt_commit.setClickable(false);
                bt_commit.setText("已认证");
                iv_st_front.setClickable(false);
            } else if (student.getState() == 1) {
                bt_commit.setText("重新提交");
            }
        }
    }


    @Event(value = {R.id.rl_title_back, R.id.bt_commit, R.id.iv_st_front})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                this.finish();
                break;
            case R.id.iv_st_front:
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 2 is the one onActivityResult tests, so changing either value means
                // changing both.
                startActivityForResult(intent, 2);
                break;
            case R.id.bt_commit:

                // isEmpty returns true only when university, number and picked photo are all
                // present, and it shows its own toast in every other case.
                if (isEmpty()) {
                    if (student == null) {
                        dialog.show();
                        // The object key is the MD5 of the user id plus a fixed suffix, so
                        // repeated first-time submissions by one user write to the same key.
                        String md5str = MD5.MD5Encode(DataUtil.getUserid() + "studentfront");
                        OSSImageUtil.getInstance().uploadImage(md5str, ImageUtil.BitmapToFile(front, this).getPath(), new OSSFrontCallBack());
                    } else {
                        dialog.show();
                        // Resubmission writes the new image to the key already stored on the
                        // Student rather than deriving a new one.
                        OSSImageUtil.getInstance().uploadImage(student.getStCardFront(), ImageUtil.BitmapToFile(front, this).getPath(), new OSSFrontCallBack());
                    }
                }
                break;
        }
    }

    /**
     * The upload result decides the second step: the form is posted only after the image upload
     * reports success, and never if it fails.
     */
    private class OSSFrontCallBack implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {


            // Same null test as in getEvent, so the endpoint chosen matches the upload key that
            // was used.
            if (student == null) {
                StudentAuthActivity.this.commitStudent();
            } else {
                StudentAuthActivity.this.updateCommit();
            }
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
            // Toast and dialog work go through runOnUiThread; when both exceptions are null
            // nothing happens and the progress dialog stays showing.
            if (clientExcepion != null || serviceException != null) {
                StudentAuthActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "图片上传失败！！", Toast.LENGTH_SHORT).show();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Ends the chain for both endpoints: the dialog is dismissed on success or error, and the
     * activity closes only on status 200; any other status shows the server's message.
     */
    private class StudentAuthCallBack implements org.xutils.common.Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult res = JsonResult.format(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (res.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "提交成功，请亲耐心等待审核哦！！", Toast.LENGTH_SHORT).show();
                StudentAuthActivity.this.finish();
            } else {
                Toast.makeText(getApplicationContext(), res.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Sends the university and number as displayed; the uploaded image key is not among the
     * parameters.
     */
    private void commitStudent() {
        Map<String, String> postParams = new HashMap<String, String>();

        postParams.put("university", tv_university.getText().toString());
        postParams.put("code", tv_code.getText().toString());

        HttpUtil.getInstance().post("/student/commit", postParams, new StudentAuthCallBack());
    }

    /**
     * Same parameters as commitStudent; only the path differs, and OSSFrontCallBack picks between
     * the two.
     */
    private void updateCommit() {
        Map<String, String> postParams = new HashMap<String, String>();

        postParams.put("university", tv_university.getText().toString());
        postParams.put("code", tv_code.getText().toString());

        HttpUtil.getInstance().post("/student/update", postParams, new StudentAuthCallBack());
    }

    private boolean isEmpty() {
        if (StringUtils.isBlank(tv_university.getText().toString())) {
            Toast.makeText(getApplicationContext(), "大学不能为空哦亲", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isBlank(tv_code.getText().toString())) {
            Toast.makeText(getApplicationContext(), "学号不能为空哦亲", Toast.LENGTH_SHORT).show();
            return false;

        } else if (front == null) {
            Toast.makeText(getApplicationContext(), "学生证照片不能为空哦亲", Toast.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: a pick that returns null data is skipped, and a failed
        // decode leaves front and the preview unchanged.
        if (requestCode == 2 && data != null) {
            try {
                front = ImageUtil.getBitmapFormUri(this, data.getData());
                iv_st_front.setImageBitmap(front);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, StudentAuthActivity.class));
    }

    /**
     * Passes the existing record as a Serializable extra under the same key initView reads back.
     */
    public static void actionStart(Context context, Student student) {
        Intent intent = new Intent(context, StudentAuthActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("student", student);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
