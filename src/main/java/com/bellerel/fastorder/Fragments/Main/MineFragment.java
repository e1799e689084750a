/*
 * Builds the user's profile screen: a header with name and avatar read from shared preferences and
 * decrypted, the app version, a four-column grid of options, and team and wallet entries. The
 * layout is inflated once and cached in view. Later onCreateView calls reuse it, and onDestroyView
 * detaches it so it can be attached again. Each onCreateView starts an asynchronous team lookup
 * whose answer fills teamCustomer, and the team click handler reads that field to choose between
 * the team admin screen and a text page. Grid taps and header clicks each open their own activity.
 */
package com.bellerel.fastorder.Fragments.Main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Mine.FAQActivity;
import com.bellerel.fastorder.Activities.Mine.FeedBackAcitivity;
import com.bellerel.fastorder.Activities.Mine.MessageActivity;
import com.bellerel.fastorder.Activities.Mine.MineStoreEvaluateActivity;
import com.bellerel.fastorder.Activities.Mine.MineTeamEvaluateActivity;
import com.bellerel.fastorder.Activities.Mine.SettingActivity;
import com.bellerel.fastorder.Activities.Mine.UserInfoActivity;
import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.Activities.Team.SearchTeamActivity;
import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.TextContentActivity;
import com.bellerel.fastorder.Adapter.Mine.GridOptionRVAdapter;
import com.bellerel.fastorder.Entity.GridOption;
import com.bellerel.fastorder.Entity.TeamCustomer;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.GetListUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.RecycleView.DividerGridItemDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_mine)
public class MineFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Shared instance handed out by getInstance. recycleInstance drops it, so the next getInstance
     * call builds a new fragment.
     */
    private static MineFragment fragment;

    /**
     * Column count for the option grid's GridLayoutManager.
     */
    public static final int MINE_OPTION_LINE_NUM = 4;

    /**
     * Option list from GetListUtil. onItemClick reads the clicked entry from this list by adapter
     * position.
     */
    private List<GridOption> options;

    /**
     * Root view, inflated only on the first onCreateView and kept after the view is destroyed.
     */
    private View view;

    @ViewInject(R.id.rv_mine_option)
    private RecyclerView rv_mine_option;
    @ViewInject(R.id.civ_user_head)
    private CircleImageView civ_user_head;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    /**
     * Non-cancelable warning built in initView. Its confirm button only dismisses it.
     */
    private SweetAlertDialog teamInfoDialog;

    /**
     * Stays null until TeamCustomerCallBack gets a successful answer, and while null, team clicks
     * open the text page instead of team admin.
     */
    private TeamCustomer teamCustomer;

    public static MineFragment getInstance(){
        if(fragment == null)
            fragment = new MineFragment();
        return fragment;
    }

    public static void recycleInstance() {
        if (fragment != null)
            fragment = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call injects the layout and fields and builds the grid. Later calls reuse the
        // cached view and only refresh team data and the header, because the grid and its adapter
        // are already attached.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            getTeamCustomer();
            initView();
        }else{
            getTeamCustomer();
            initPersonMessage();
        }
        return view;
    }

    private void initView(){
        // Reads the version from the running MainActivity found through AppManager, so this
        // fragment must be shown inside that activity.
        tv_version.setText("版本 " + ((MainActivity)AppManager.getAppManager().getActivity(MainActivity.class)).getVersion());
        options = GetListUtil.getMineOptions();
        rv_mine_option.setLayoutManager(new GridLayoutManager(getActivity(), MINE_OPTION_LINE_NUM));
        GridOptionRVAdapter adapter = new GridOptionRVAdapter(getActivity(), options);
        adapter.setOnItemClickListener(this);
        rv_mine_option.setAdapter(adapter);
        rv_mine_option.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        teamInfoDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        teamInfoDialog.setTitleText(ResourceManagerUtil.getString(R.string.team_warn_title));
        teamInfoDialog.setContentText(ResourceManagerUtil.getString(R.string.team_warn_content));
        teamInfoDialog.setCancelable(false);
        teamInfoDialog.setConfirmText("确定");
        teamInfoDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                teamInfoDialog.dismiss();
            }
        });
        initPersonMessage();

        // 判断是否为Android 6.0以上版本 如果是 需要动态添加权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each location permission is checked on its own. If either is missing and no
            // rationale would be shown, both are requested together under request code 401, so the
            // result reaches the activity's permission callback with that code.
            try {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            401);
                }
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            401);
                }
            } catch (RuntimeException e) {
                // A RuntimeException from the permission calls is only logged, and the rest of the
                // screen stays set up.
                e.printStackTrace();
            }
        }
    }

    /**
     * Decrypts the stored name and avatar URL with the local key, and binds the avatar only when
     * the decrypted URL is non-empty. An exception, such as a failed decryption, is logged and
     * leaves any view not yet set as it was.
     */
    private void initPersonMessage(){
        try {
            tv_username.setText(SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_name", "")));
            String url = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_logoUrl", ""));
            if(!StringUtils.isEmpty(url))
                OSSImageUtil.getInstance().bindImage(getActivity(), null, url, civ_user_head);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the /team/customer answer. Only status 200 with non-null data replaces teamCustomer,
     * after the data is turned back into JSON text and parsed as TeamCustomer. Errors and other
     * statuses leave the field as it was.
     */
    private class TeamCustomerCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200 && jsonResult.getData() != null)
                teamCustomer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), TeamCustomer.class);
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

    }

    /**
     * GET without parameters. The result arrives later on the callback, so teamCustomer can still
     * be null if the team row is tapped right after the screen opens.
     */
    private void getTeamCustomer(){
        HttpUtil.getInstance().get("/team/customer", null, new TeamCustomerCallBack());
    }

    /**
     * Click handler that xUtils binds to the header, team and wallet rows.
     */
    @Event({R.id.ll_customer, R.id.rl_team, R.id.rl_wallet})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.ll_customer:
                UserInfoActivity.actionStart(getActivity());
                break;
            case R.id.rl_team:
                // With a lookup result, opens team admin for its team id. Without one, opens a
                // text page titled with the team warning string and passes team.txt.
                if(teamCustomer != null){
                    TeamAdminActivity.actionStart(getActivity(), teamCustomer.getTeamId());
                }else
                    TextContentActivity.actionStart(getActivity(), ResourceManagerUtil.getString(R.string.team_warn_title), "team.txt");
                break;
            case R.id.rl_wallet:
                WalletActivity.actionStart(getActivity());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the option code stored in the clicked entry, not on its position. A code
        // with no case here does nothing.
        switch (options.get(position).getOption()){
            case GetListUtil.OPTION_PERSON:
                UserInfoActivity.actionStart(getActivity());
                break;
            case GetListUtil.OPTION_STORE_EVALUATE:
                MineStoreEvaluateActivity.actionStart(getActivity());
                break;
            case GetListUtil.OPTION_FEEDBACK:
                FeedBackAcitivity.actionStart(getActivity());
                break;
            case GetListUtil.OPTION_SETTING:
                SettingActivity.actionStart(getActivity());
                break;
            case GetListUtil.OPTION_MESSAGE:
                MessageActivity.actionStart(getActivity());
                break;
            case GetListUtil.OPTION_FAQ:
                FAQActivity.actionStart(getActivity());
                break;
            case GetListUtil.OPTION_TEAM:
                // Passes the stored university value to the team search.
                SearchTeamActivity.actionStart(getActivity(), SharedPreferencesUtil.getData("university", ""));
                break;
            case GetListUtil.OPTION_TEAM_SHOW:
                MineTeamEvaluateActivity.actionStart(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the header on every resume, so a name or avatar changed in shared preferences
        // while another screen was open shows on return.
        initPersonMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A view can have only one parent. Removing the cached view from its old container lets
        // the next onCreateView return it for a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

}
