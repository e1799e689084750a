/*
 * Lets a team's captain manage its member list. Members load the same way as on the read-only
 * screen: ids come from the intent, and /team/members fills the shared list on status 200. The add
 * button opens an input dialog for a phone number, which is validated and then posted to
 * /team/member/add. Tapping a row opens a reused confirm dialog that posts to /team/member/delete.
 * Both paths first check the logged-in user against captainId by decrypting the stored user id.
 * Both requests end in DAMemberCallBack, which reloads the whole list after a successful change.
 */
package com.bellerel.fastorder.Activities.Team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Mine.TeamMemberAdapter;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Dialog.UpdateInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_member_admin)
public class TeamMemberAdminActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rv_member)
    private RecyclerView rv_member;

    private Long captainId;
    private Long teamId;
    private List<Customer> members;
    private TeamMemberAdapter memberAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // On recreation with saved state, the app is exited and relaunched as a new task; initView
        // still runs afterwards on this instance.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent i = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        initView();
    }

    private void initView() {
        // Missing extras default to 0, so captainId can then only match a stored user id of "0".
        captainId = getIntent().getLongExtra("captainId", 0);
        teamId = getIntent().getLongExtra("teamId", 0);
        tv_title.setText("团队成员");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        members = new ArrayList<>();
        rv_member.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new TeamMemberAdapter(this, members, captainId);
        // The activity is passed as the row listener; taps arrive in onItemClick with the row
        // position.
        memberAdapter.setOnItemClickListener(this);
        rv_member.setAdapter(memberAdapter);
        // This one delete dialog is built here and reused for every row, and only its confirm
        // listener changes per tap. It is not cancelable, so the back key leaves it open and the
        // cancel button is the way out.
        deleteMemberDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        deleteMemberDialog.setCancelable(false);
        deleteMemberDialog.setTitleText("删除成员");
        deleteMemberDialog.setContentText("确定要移除该成员吗？");
        deleteMemberDialog.setConfirmText("确定");
        deleteMemberDialog.setCancelText("取消");
        deleteMemberDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                deleteMemberDialog.dismiss();
            }
        });
        getMembers();
    }

    private void getMembers() {
        Map<String, String> param = new HashMap<>();
        param.put("teamid", String.valueOf(teamId));
        // MemberCallBack is also used to reload after a successful add or delete.
        HttpUtil.getInstance().get("/team/members", param, new MemberCallBack());
    }

    private class MemberCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                List<Customer> list = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                ListUtil.reconvertList(members, list);
                memberAdapter.notifyDataSetChanged();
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

    @Event(value = {R.id.rl_title_back, R.id.bt_add_member})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_add_member:
                // loginId remains null unless decryption succeeds, and a null value makes the
                // captain check below fail.
                String loginId = null;
                try {
                    // The user id is kept encrypted in SharedPreferences and is decrypted here to
                    // compare with captainId. If decryption throws, loginId stays null and the
                    // user is not taken for the captain.
                    loginId = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_id", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: if captainId is 42 and the decrypted id is "42", Long.valueOf gives 42,
                // equals returns true, and the dialog opens; any other id gets the not-captain
                // toast.
                if (loginId != null && captainId.equals(Long.valueOf(loginId))) {
                    // A new dialog is built on each click; it is final so the listeners below can
                    // read its text and dismiss it.
                    final UpdateInfoDialog addMemberDialog = new UpdateInfoDialog(this);
                    addMemberDialog.setTitleText("添加成员");
                    addMemberDialog.getEdit().setHint("请输入成员的注册手机号");
                    addMemberDialog.getEdit().setHintTextColor(ResourceManagerUtil.getColor(R.color.txt_hint));
                    addMemberDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before validation, so after a rejected entry the
                            // user must press the add button again.
                            addMemberDialog.dismiss();
                            // Blank input is rejected first. The trimmed text must then match the
                            // whole pattern: '1', then one of 3, 5, 7 or 8, then exactly nine
                            // digits, for 11 characters in all. Eleven digits starting "15" pass,
                            // while a string starting "16" or one only ten digits long fails.
                            if (!StringUtils.isBlank(addMemberDialog.getText())) {
                                // 验证电话号码
                                if ((addMemberDialog.getText().trim()).matches("[1][3578]\\d{9}")) {
                                    addMember(addMemberDialog.getText().trim());
                                } else {
                                    Toast.makeText(getApplicationContext(), "请输入正确的手机号哦亲", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "输入信息不能为空哦亲", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    addMemberDialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addMemberDialog.dismiss();
                        }
                    });
                    addMemberDialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "亲不是队长，没有操作权限哦", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private SweetAlertDialog deleteMemberDialog;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes members directly, so members must hold rows in the order the adapter
        // shows them.
        final Customer customer = members.get(position);
        // The captain's own row is refused before any dialog appears; the ids are compared with
        // Long.equals.
        if (!customer.getId().equals(captainId)) {
            // The listener is replaced on every tap so that confirming acts on the customer just
            // tapped, not on an earlier one.
            deleteMemberDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    deleteMemberDialog.dismiss();
                    // The captain check runs only at confirm time, so a non-captain still sees the
                    // dialog and is refused after confirming.
                    String loginId = null;
                    try {
                        loginId = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_id", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loginId != null && captainId.equals(Long.valueOf(loginId))) {
                        deleteMember(customer.getId());
                    } else {
                        Toast.makeText(getApplicationContext(), "该操作需要队长才能进行哦亲", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            deleteMemberDialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "队长不能删除哦亲", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both ids are sent as strings, and the member is named by customer id within the team.
     */
    private void deleteMember(Long customerId) {
        Map<String, String> param = new HashMap<>();
        param.put("customerid", String.valueOf(customerId));
        param.put("teamid", String.valueOf(teamId));
        HttpUtil.getInstance().post("/team/member/delete", param, new DAMemberCallBack());
    }

    /**
     * Callers pass a phone number that is already trimmed and has matched the pattern in getEvent.
     */
    private void addMember(String phone) {
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("teamid", String.valueOf(teamId));
        HttpUtil.getInstance().post("/team/member/add", param, new DAMemberCallBack());
    }

    /**
     * Add and delete share this callback, so the success toast cannot say which action finished.
     */
    private class DAMemberCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // On success the full list is fetched again, rather than members being edited locally.
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                //刷新
                getMembers();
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

    /**
     * The extra keys must match the ones initView reads.
     */
    public static void actionStart(Context context, Long captainId, Long teamId) {
        Intent intent = new Intent(context, TeamMemberAdminActivity.class);
        intent.putExtra("captainId", captainId);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
