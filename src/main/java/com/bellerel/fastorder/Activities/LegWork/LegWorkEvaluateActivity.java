/*
 * Lets the user rate a team on a leg-work order, write a review and send it to the server.
 * actionStart passes the order id and team id as extras. getEvent reads them together with the
 * text, the star rating and the anonymous flag, turns a TeamEvaluateVo into JSON and posts it
 * while a progress dialog blocks the screen. EvaluateCallBack closes that dialog. On status 200 it
 * shows a success dialog, and that dialog's confirm button sends the LEG_WORK_UPDATE broadcast and
 * finishes the activity.
 */
package com.bellerel.fastorder.Activities.LegWork;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateVo;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_evaluate)
public class LegWorkEvaluateActivity extends BaseActivity {

  @ViewInject(R.id.rl_title)
  private RelativeLayout rl_title;

  @ViewInject(R.id.iv_title_back)
  private ImageView iv_title_back;

  @ViewInject(R.id.tv_title)
  private TextView tv_title;

  @ViewInject(R.id.et_evaluate_content)
  private EditText et_content;

  @ViewInject(R.id.rating_evaluate)
  private RatingBar rating_evaluate;

  @ViewInject(R.id.cb_anonymous)
  private CheckBox cb_anonymous;

  @ViewInject(R.id.tv_anonymous_note)
  private TextView tv_anonymous_note;

  private SweetAlertDialog dialog;

  private SweetAlertDialog evaluate_dialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fills every @ViewInject field and binds the @Event method, so initView must run after this
    // line or the view fields are still null.
    x.view().inject(this);
    // Restored after the process was killed: restart the app from its launcher activity
    if (savedInstanceState != null) {
      AppManager.getAppManager().AppExit();
      Intent intent = ApplicationUtils
          .getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils
              .getContext().getPackageName());
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
    initView();
  }

  private void initView() {
    tv_title.setText("评价订单");
    tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
    rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
    iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

    // The bar is editable, with five stars and whole-star steps, so getRating returns a whole
    // value from 0 to 5 that survives the byte cast in getEvent, for example 4.0f becomes 4.
    rating_evaluate.setIsIndicator(false);
    rating_evaluate.setNumStars(5);
    rating_evaluate.setStepSize(1f);

    // The progress dialog cannot be cancelled, so the user waits for the reply; only
    // EvaluateCallBack dismisses it.
    dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
    dialog.setTitleText("请稍后...");
    dialog.setCancelable(false);
    dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

    evaluate_dialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
    evaluate_dialog.setTitleText(ResourceManagerUtil.getString(R.string.evaluate_title));
    evaluate_dialog.setContentText(ResourceManagerUtil.getString(R.string.evaluate_content_team));
    evaluate_dialog.setConfirmText("确定");
    // Confirming closes the dialog and sends the update action that MyLegWorkActivity's receiver
    // listens for, which makes that list reload from page 1, then closes this screen.
    evaluate_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        evaluate_dialog.dismiss();
        Intent intent = new Intent("com.bellerel.fastorder.LEG_WORK_UPDATE");
        sendBroadcast(intent);
        finish();
      }
    });

    // Only the checkbox label and the note below it change here; the anonymous flag itself is read
    // from isChecked when the review is submitted.
    cb_anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          cb_anonymous.setText(ResourceManagerUtil.getString(R.string.anonymous_1));
          tv_anonymous_note.setText(ResourceManagerUtil.getString(R.string.anonymous_1_note_team));
        } else {
          cb_anonymous.setText(ResourceManagerUtil.getString(R.string.anonymous_0));
          tv_anonymous_note.setText(ResourceManagerUtil.getString(R.string.anonymous_0_note));
        }
      }
    });
  }

  @Event({R.id.rl_title_back, R.id.bt_evaluate})
  private void getEvent(View v) {
    switch (v.getId()) {
      case R.id.bt_evaluate:
        // A blank review stops the submission with a toast, so a star rating alone is never sent.
        if (!StringUtils.isBlank(et_content.getText().toString())) {
          TeamEvaluateVo teamEvaluateVo = new TeamEvaluateVo();
          if (cb_anonymous.isChecked()) {
            teamEvaluateVo.setAnonymous((byte) 1);
          } else {
            teamEvaluateVo.setAnonymous((byte) 0);
          }
          teamEvaluateVo.setContent(et_content.getText().toString());
          // The float rating is cast to a byte; an untouched bar sends 0 and three stars sends 3.
          teamEvaluateVo.setLevel((byte) rating_evaluate.getRating());
          // Falls back to team id 0 when the extra is missing.
          teamEvaluateVo.setTeamid(getIntent().getLongExtra("teamId", 0));
          String teamEvaluateStr = JsonUtils.objectToJson(teamEvaluateVo);
          Map<String, String> params = new HashMap<>();
          params.put("legworkId", getIntent().getStringExtra("legworkId"));
          // The review travels as a JSON string inside a form parameter, next to the order id,
          // rather than as the request body.
          params.put("teamEvaluateVoS", teamEvaluateStr);
          HttpUtil.getInstance().post("/evaluate/customer/team/add", params, new EvaluateCallBack());
          dialog.show();
        } else {
          Toast.makeText(getApplicationContext(), "评价内容不能为空哦亲！！", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.rl_title_back:
        finish();
        break;
    }
  }

  /**
   * Both ids are stored as extras that getEvent reads back at submit time; passing a Long makes
   * Java choose putExtra's Serializable overload, and getLongExtra still reads it as a long.
   */
  public static void actionStart(Context context, String legworkId, Long teamId) {
    Intent intent = new Intent(context, LegWorkEvaluateActivity.class);
    intent.putExtra("legworkId", legworkId);
    intent.putExtra("teamId", teamId);
    context.startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private class EvaluateCallBack implements Callback.CommonCallback<String> {

    @Override
    public void onSuccess(String result) {
      LogUtil.i(result);
      // The progress dialog closes before the status is checked, so it disappears for both success
      // and server errors.
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      JsonResult jsonResult = JsonResult.format(result);
      // Only status 200 counts as success; any other status shows the server's message and leaves
      // the form filled so the user can send again.
      if (jsonResult.getStatus() == 200) {
        evaluate_dialog.show();
      } else {
        Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      // On a network error the form also stays as it was, so pressing the button again resends the
      // same review.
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
}
