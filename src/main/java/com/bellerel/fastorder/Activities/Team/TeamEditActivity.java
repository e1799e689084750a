/*
 * Edits an existing team: the Team passed in the "team" extra fills the name, brief, logo preview
 * and two price fields, and a confirmed commit posts the changes to "/team/info/u". When a new
 * logo bitmap has been picked, it is first written to a file and uploaded through OSSImageUtil,
 * and LogoPutCallBack then calls updateInfo with the upload path. Without a new logo, updateInfo
 * is called directly with an empty logo URL. The fields team, logo and path link the click
 * handler, the gallery result and both callbacks.
 */
package com.bellerel.fastorder.Activities.Team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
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
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.Entity.VO.NewTeamVo;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.ImageUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.EditText.Filter.CashierInputFilter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_edit)
public class TeamEditActivity extends BaseActivity {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.et_team_name)
    private TextView et_team_name;

    @ViewInject(R.id.et_leg_price)
    private EditText et_leg_price;

    @ViewInject(R.id.et_food_price)
    private EditText et_food_price;

    @ViewInject(R.id.et_brief_content)
    private EditText et_brief_content;

    @ViewInject(R.id.iv_upload_team_logo)
    private ImageView iv_upload_team_logo;

    /**
     * Team received through actionStart. updateInfo compares each edited value against it, and its
     * logo URL decides which object key an upload uses.
     */
    private Team team;

    /**
     * Stays null until a gallery pick decodes successfully. While null, a commit skips the upload
     * and sends an empty logo URL.
     */
    private Bitmap logo;

    /**
     * Object key of the current upload. It is assigned before uploadImage starts, because
     * LogoPutCallBack.onSuccess reads it as the logo URL to send.
     */
    private String path;

    private SweetAlertDialog dialog;

    private SweetAlertDialog commitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields. It must run before initView, which uses all of them.
        x.view().inject(this);

        if (savedInstanceState != null){
            // 被系统回收后重建时，退出并重新启动应用
            AppManager.getAppManager().AppExit();
            // Builds the app's launch intent from the package manager and starts it in a new task
            // after AppExit. initView still runs afterwards in this activity.
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {
        tv_title.setText("编辑团队");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        // Confirmation dialog shown by the commit button. Only its confirm listener starts the
        // upload or update.
        commitDialog = new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE);
        commitDialog.setTitleText("提交修改");
        commitDialog.setConfirmText("确定");
        commitDialog.setCancelText("取消");
        commitDialog.setContentText("确认要修改团队信息吗？");
        commitDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                commitDialog.dismiss();
                // The progress dialog is not cancelable. TeamEditCallBack, or LogoPutCallBack when
                // the upload fails, dismisses it.
                dialog.show();
                if (logo != null){
                    // A team without a logo gets a freshly generated image name. Otherwise the
                    // existing logo URL is reused as the key, so the upload replaces that object
                    // and the team keeps the same URL.
                    if (StringUtils.isEmpty(team.getLogoUrl())){
                        path = ImageUtil.getImageName();
                        // The bitmap is saved to a file first, because the upload takes a local
                        // file path rather than a Bitmap.
                        OSSImageUtil.getInstance().uploadImage(path, ImageUtil.BitmapToFile(logo,TeamEditActivity.this).getPath(),
                                new LogoPutCallBack());
                    }else {
                        path = team.getLogoUrl();
                        OSSImageUtil.getInstance().uploadImage(path, ImageUtil.BitmapToFile(logo,TeamEditActivity.this).getPath(),
                                new LogoPutCallBack());
                    }
                }else {
                    // An empty logoUrl is sent when no new picture was chosen.
                    updateInfo("",et_team_name.getText().toString().trim(),et_brief_content.getText().toString().trim(),
                            et_leg_price.getText().toString().trim(),et_food_price.getText().toString().trim());
                }
            }
        });
        commitDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                commitDialog.dismiss();
            }
        });

        // Created after the confirm listener that shows it, which is fine because that listener
        // runs only on a later click.
        dialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        // The extra must be present. The name, legPrice and foodPrice getters are used here and in
        // updateInfo without a null check.
        team = (Team) getIntent().getSerializableExtra("team");
        et_team_name.setText(team.getName());
        if (!StringUtils.isEmpty(team.getBrief())){
            et_brief_content.setText(team.getBrief());
        }else {
            et_brief_content.setText("");
        }
        if (!StringUtils.isEmpty(team.getLogoUrl())){
            OSSImageUtil.getInstance().bindImage(this,null,team.getLogoUrl(),iv_upload_team_logo);
        }


        // One filter array instance is shared by both price fields.
        InputFilter[] filters = {new CashierInputFilter()};
        et_leg_price.setFilters(filters);
        et_food_price.setFilters(filters);
        // The BigDecimal is shown through its double value, so a stored 12.50 appears as "12.5".
        et_leg_price.setText(String.valueOf(team.getLegPrice().doubleValue()));
        et_food_price.setText(String.valueOf(team.getFoodPrice().doubleValue()));
    }

    /**
     * xUtils routes clicks on these three views here.
     */
    @Event({R.id.bt_commit,R.id.iv_upload_team_logo,R.id.rl_title_back})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.iv_upload_team_logo:
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 2 is the one onActivityResult checks for the picked image.
                startActivityForResult(intent, 2);
                break;
            case R.id.bt_commit:
                commitDialog.show();
                break;
        }
    }

    /**
     * Builds a NewTeamVo carrying the team id, the logo URL and only the values that differ from
     * team. It serializes the object to JSON and posts it, and TeamEditCallBack handles the reply.
     */
    private void updateInfo(String logoUrl, String teamName, String brief, String legPrice, String foodPrice) {
        Map<String,String> param = new HashMap<>();
        NewTeamVo teamVo = new NewTeamVo();
        teamVo.setTeamId(team.getId());
        teamVo.setLogoUrl(logoUrl);
        // Name and brief are set only when non-empty and changed. Otherwise they are left unset on
        // the VO, so clearing the brief field sends no brief.
        if (!StringUtils.isEmpty(teamName) && !team.getName().equals(teamName)){
            teamVo.setName(teamName);
        }
        if (!StringUtils.isEmpty(brief) && !brief.equals(team.getBrief())){
            teamVo.setBrief(brief);
        }
        // BigDecimal.compareTo ignores scale. With a stored leg price of 10, the field "10.0"
        // compares equal and sends 0, while "12" sends 12.0. An empty field also sends 0.
        if (!StringUtils.isEmpty(legPrice) && team.getLegPrice().compareTo(BigDecimal.valueOf(Double.valueOf(legPrice)))!=0){
            teamVo.setLegPrice(Double.valueOf(legPrice));
        }else {
            teamVo.setLegPrice(Double.valueOf(0));
        }
        // Same rule as the leg price. An unchanged or empty food price is sent as 0.
        if (!StringUtils.isEmpty(foodPrice) && team.getFoodPrice().compareTo(BigDecimal.valueOf(Double.valueOf(foodPrice)))!=0){
            teamVo.setFoodPrice(Double.valueOf(foodPrice));
        }else {
            teamVo.setFoodPrice(Double.valueOf(0));
        }
        // The whole VO travels as one JSON string under the form key "teamVoS".
        param.put("teamVoS", JsonUtils.objectToJson(teamVo));
        HttpUtil.getInstance().post("/team/info/u",param,new TeamEditCallBack());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick is accepted whenever data comes back for request code 2. If decoding throws, logo
        // keeps its previous value and the preview is unchanged.
        if (requestCode == 2 && data != null) {
            try {
                logo = ImageUtil.getBitmapFormUri(this,data.getData());
                iv_upload_team_logo.setImageBitmap(logo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for other screens. It puts the Team into the extras under the "team" key that
     * initView reads.
     */
    public static void actionStart(Context context, Team team){
        Intent intent = new Intent(context,TeamEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("team",team);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the reply to the update post. Both onSuccess and onError close the progress dialog.
     */
    private class TeamEditCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String json) {
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            JsonResult result = JsonResult.format(json);
            // Status 200 closes the screen. Any other status keeps it open and shows the server's
            // message.
            if (result.getStatus() == 200){
                Toast.makeText(getApplicationContext(),"编辑成功",Toast.LENGTH_SHORT).show();
                finish();
            }else {
                Toast.makeText(getApplicationContext(),result.getMsg(),Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Result of the logo upload started from the confirm listener.
     */
    private class LogoPutCallBack implements OSSCompletedCallback<PutObjectRequest,PutObjectResult> {

        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
            // The update is sent only after the upload succeeds. It uses path as the logo URL and
            // reads the fields' current text.
            updateInfo(path,et_team_name.getText().toString().trim(),et_brief_content.getText().toString().trim(),
                    et_leg_price.getText().toString().trim(),et_food_price.getText().toString().trim());
        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
            // Called on the OSS thread: no update is sent, the progress dialog closes on the UI
            // thread and the failure is shown.
            TeamEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),"logo上传失败！！",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
