/*
 * Shows the members of one team and lets the team's captain add or remove them. initView reads the
 * team and captain ids from the launching Intent, gives the adapter the shared members list,
 * builds the removal dialog and then calls getMembers. MemberCallBack puts the server's result
 * into members and refreshes the adapter. Adding (from the button) and removing (from a list tap)
 * both first compare the decrypted stored user id with captainId. They then post through
 * DAMemberCallBack, which reloads the whole list on success so the screen shows the change.
 */
package com.bellerel.fastorder.Activities.Mine;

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

/**
 * The xUtils annotation names the layout, and x.view().inject in onCreate applies it along with
 * the field and event bindings below.
 */
@ContentView(R.layout.activity_team_member)
public class TeamMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.rv_member)
    private RecyclerView rv_member;

    /**
     * Both come from the launching Intent. captainId is compared with the current user to allow
     * adding and removing, and with each member's id to stop the captain from being removed.
     */
    private Long captainId, teamId;

    /**
     * This same instance is handed to memberAdapter, so the adapter always reads whatever this
     * list holds after a fetch.
     */
    private List<Customer> members;
    private TeamMemberAdapter memberAdapter;

    /**
     * Built once in initView and reused for every removal; onItemClick replaces its confirm
     * listener on each tap so it acts on the tapped member.
     */
    private SweetAlertDialog deleteMemberDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler; this must run before initView,
        // which uses those views.
        x.view().inject(this);

        initView();
    }

    private void initView() {
        // getLongExtra falls back to 0 when an extra is absent, so a launch that skips actionStart
        // queries team 0.
        captainId = getIntent().getLongExtra("captainId", 0);
        teamId = getIntent().getLongExtra("teamId", 0);
        tv_title.setText("团队成员");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        members = new ArrayList<>();

        rv_member.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new TeamMemberAdapter(this, members, captainId);
        // Row taps on the member list are routed to onItemClick below.
        memberAdapter.setOnItemClickListener(this);
        rv_member.setAdapter(memberAdapter);

        deleteMemberDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        deleteMemberDialog.setCancelable(false);
        deleteMemberDialog.setTitleText("删除成员");
        deleteMemberDialog.setContentText("确定要移除该成员吗？");
        deleteMemberDialog.setConfirmText("确定");
        deleteMemberDialog.setCancelText("取消");
        deleteMemberDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Cancel only hides the dialog; the confirm action is attached later, per tapped
                // member, in onItemClick.
                deleteMemberDialog.dismiss();
            }
        });

        // The list starts empty and is filled only when MemberCallBack.onSuccess runs for this
        // asynchronous request.
        getMembers();
    }

    /**
     * 获取成员信息
     */
    private void getMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("teamid", String.valueOf(teamId));
        // The request is asynchronous; MemberCallBack handles the reply and refreshes the list.
        HttpUtil.getInstance().get("/team/members", params, new MemberCallBack());
    }

    /**
     * 删除成员
     */
    private void deleteMember(Long customerId) {
        Map<String, String> params = new HashMap<>();
        params.put("customerid", String.valueOf(customerId));
        params.put("teamid", String.valueOf(teamId));
        // A removed member disappears from the screen only after DAMemberCallBack's follow-up
        // getMembers request returns.
        HttpUtil.getInstance().post("/team/member/delete", params, new DAMemberCallBack());
    }

    /**
     * 添加成员
     */
    private void addMember(String memberPhone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", memberPhone);
        params.put("teamid", String.valueOf(teamId));
        // The caller has already trimmed the number and checked it against the 11-digit pattern.
        HttpUtil.getInstance().post("/team/member/add", params, new DAMemberCallBack());
    }

    @Event({R.id.rl_title_back, R.id.bt_add_member})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_add_member:
                // Stays null if decryption throws, which sends the flow to the not-captain toast.
                String userId = null;
                try {
                    // The current user's id is kept encrypted in shared preferences under user_id
                    // and is decrypted with the local key before the captain check.
                    userId = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_id", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the captain may add members: the decrypted id is parsed to a Long and
                // compared by value, so a decrypted "42" matches captainId 42.
                if (userId != null && captainId.equals(Long.valueOf(userId))) {
                    final UpdateInfoDialog addMemberDialog = new UpdateInfoDialog(this);
                    addMemberDialog.setTitleText("添加成员");
                    addMemberDialog.getEdit().setHint("请输入成员的注册手机号");
                    addMemberDialog.getEdit().setHintTextColor(ResourceManagerUtil.getColor(R.color.txt_hint));
                    addMemberDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog closes before validation, so a rejected number has to be
                            // typed again in a new dialog.
                            addMemberDialog.dismiss();
                            if (!StringUtils.isBlank(addMemberDialog.getText())) {
                                // The pattern accepts exactly 11 digits: a 1, then 3, 5, 7 or 8,
                                // then nine more digits. For example, 13812345678 passes, while
                                // 12812345678 and any 10-digit number fail.
                                if (addMemberDialog.getText().trim()
                                        .matches("[1][3578]\\d{9}")) {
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
                        public void onClick(View view) {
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

    /**
     * 成员列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes members directly, relying on the adapter rows being in the same order
        // as the list.
        final Customer customer = members.get(position);
        // The captain's own row cannot be removed; tapping any other member opens the shared
        // confirmation dialog.
        if (!customer.getId().equals(captainId)) {
            // A new listener is set on each tap so that the final customer captured here is the
            // one that gets removed.
            deleteMemberDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    deleteMemberDialog.dismiss();
                    String userId;
                    try {
                        userId = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_id", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        userId = null;
                    }
                    // The captain check runs again at confirm time. A non-captain still sees the
                    // dialog but gets a toast instead of a request.
                    if (userId != null && captainId.equals(Long.valueOf(userId))) {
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
     * 外部启动方法
     */
    public static void actionStart(Context context, Long captainId, Long teamId) {
        // Stores the ids that initView reads back with getLongExtra and a 0 default.
        Intent intent = new Intent(context, TeamMemberActivity.class);
        intent.putExtra("captainId", captainId);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    /**
     * 获取成员信息回调
     */
    private class MemberCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String json) {
            JsonResult jsonResult = JsonResult.format(json);
            // A status of 200 in the JSON body means success; any other value shows the server's
            // own message.
            if (jsonResult.getStatus() == 200) {
                // getData is serialized back to JSON and parsed again as a list of Customer, which
                // turns the generically parsed data into typed objects.
                List<Customer> customers = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                // The adapter's own members list is passed to reconvertList rather than replacing
                // the field, so the adapter keeps the list it was built with before
                // notifyDataSetChanged.
                ListUtil.reconvertList(members, customers);
                memberAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            // Any transport failure shows one generic network-error toast, and the list keeps its
            // previous contents.
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        /**
         * No loading indicator is tied to these requests, so there is nothing to undo when a
         * request ends.
         */
        @Override
        public void onFinished() {

        }
    }

    /**
     * 添加、删除成员回调
     */
    private class DAMemberCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String json) {
            JsonResult jsonResult = JsonResult.format(json);
            // Shared by add and remove: on success it reloads the full member list from the server
            // instead of editing members locally.
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                getMembers();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            // As with fetching, a failed add or remove leaves the list unchanged and only shows a
            // toast.
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
