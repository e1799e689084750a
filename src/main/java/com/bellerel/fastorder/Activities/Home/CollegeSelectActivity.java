/*
 * Lets the user pick a university from a list loaded from the server and hands the choice back
 * through the activity result. onCreate requests the list once. onSuccess stores it in schools and
 * shows it grouped into sections. Typing in the search field swaps in a flat filtered adapter, and
 * clearing the field restores the grouped one. Tapping an item returns its value under the
 * "school" extra with RESULT_OK, while the title back button, the back key and a network error all
 * return an empty "school" with RESULT_NULL.
 */
package com.bellerel.fastorder.Activities.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Home.CollegeSectionAdapter;
import com.bellerel.fastorder.Adapter.Home.SchoolRVAdapter;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.Entity.SchoolSection;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.School.SchoolMatchUtil;
import com.bellerel.fastorder.Utils.School.SchoolUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 大学选择
 */
@ContentView(R.layout.activity_college_select)
public class CollegeSelectActivity extends BaseActivity implements AdapterClickListener<Dictionary>, CommonCallback<String>, TextWatcher, View.OnKeyListener {

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;
    @ViewInject(R.id.et_college_search)
    private EditText et_college_search;
    @ViewInject(R.id.rv_college)
    private RecyclerView rv_college;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.tv_college_current)
    private TextView tv_college_current;
    @ViewInject(R.id.title_divider)
    private View title_divider;

    /**
     * Result codes passed to setResult. Inside this class RESULT_OK is 1 and hides the inherited
     * Activity.RESULT_OK (-1), so a caller must compare against CollegeSelectActivity.RESULT_OK to
     * detect a selection.
     */
    public static final int RESULT_NULL = 0;
    public static final int RESULT_OK = 1;

    /**
     * Full university list from the last response. It starts empty, and onTextChanged always
     * filters against it rather than against what is currently shown.
     */
    private List<Dictionary> schools;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // A non-null bundle means the system is recreating this screen. Instead of restoring it,
        // every activity is closed through AppManager and the app's launch activity is started
        // again, and initView still runs below.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            PackageManager packageManager = ApplicationUtils.getContext().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private void initView() {
        tv_title.setText("大学选择");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left));
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_0));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        title_divider.setBackgroundColor(ResourceManagerUtil.getColor(R.color.split));
        schools = new ArrayList<>();
        et_college_search.addTextChangedListener(this);
        et_college_search.setOnKeyListener(this);
        // If the caller passed no currentCollege, getStringExtra returns null and the label shows
        // the prefix followed by "null".
        tv_college_current.setText("当前：" + getIntent().getStringExtra("currentCollege"));

        rv_college.setLayoutManager(new LinearLayoutManager(this));
        rv_college.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, ResourceManagerUtil.getColor(R.color.app_base)));
        // Runs after the listeners and layout manager are set, so the response can attach an
        // adapter directly. The answer arrives in onSuccess or onError.
        postData();
    }

    private void postData() {
        // No parameters are sent, and this activity receives the callback.
        HttpUtil.getInstance().get("/app/universities", null, this);
    }

    @Event(R.id.rl_title_back)
    private void getEvent(View v) {
        setResult();
        finish();
    }

    /**
     * Shared by the title back button, the back key and onError, so the caller always gets a
     * "school" extra, here empty, with RESULT_NULL.
     */
    private void setResult() {
        Intent data = new Intent();
        data.putExtra("school", "");
        setResult(RESULT_NULL, data);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so it is only called when the search field is
        // the active input target.
        if (imm.isActive(et_college_search)) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 跳转到选择大学Activity
     *
     * @param context
     * @param currentCollege 当前已经设置的大学
     * @param requestCode    请求码
     * @param fragment
     */
    public static void actionStart(Context context, String currentCollege, int requestCode, Fragment fragment) {
        // context only builds the Intent. Starting through the fragment sends the result to that
        // fragment's onActivityResult with requestCode.
        Intent intent = new Intent(context, CollegeSelectActivity.class);
        intent.putExtra("currentCollege", currentCollege);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到选择大学Activity
     *
     * @param context
     * @param currentCollege 当前已经设置的大学
     * @param requestCode    请求码
     */
    public static void actionStart(Activity context, String currentCollege, int requestCode) {
        // The result is delivered to this activity's onActivityResult with requestCode.
        Intent intent = new Intent(context, CollegeSelectActivity.class);
        intent.putExtra("currentCollege", currentCollege);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing happens before the list has loaded. Each change builds a new adapter: an empty
        // field shows all schools grouped by SchoolUtil.getSchoolSection, and any other text shows
        // the flat list returned by SchoolMatchUtil.matchSchool.
        if (!schools.isEmpty()) {
            if (StringUtils.isEmpty(s.toString())) {
                List<SchoolSection> list = SchoolUtil.getSchoolSection(schools);
                CollegeSectionAdapter collegeSectionAdapter = new CollegeSectionAdapter(this);
                collegeSectionAdapter.setData(list);
                collegeSectionAdapter.setItemClickListener(this);
                rv_college.setAdapter(collegeSectionAdapter);
            } else {
                // This local list shadows the field, which keeps the full set. Each keystroke
                // therefore filters all schools again instead of narrowing the previous result, so
                // deleting a character widens the matches.
                List<Dictionary> schools = SchoolMatchUtil.matchSchool(s.toString(), this.schools);
                SchoolRVAdapter schoolRVAdapter = new SchoolRVAdapter(this, schools);
                schoolRVAdapter.setItemClickListener(this);
                rv_college.setAdapter(schoolRVAdapter);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is handled: it hides the keyboard and consumes the event.
        // Key-up and other keys return false and get default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }
        return false;
    }

    @Override
    public void onSuccess(String json) {
        JsonResult jsonResult = JsonResult.format(json);
        // schools is replaced before the status is checked, so the search filters whatever this
        // response's data parsed to, even when the status is not 200.
        schools = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Dictionary.class);
        if (jsonResult.getStatus() == 200) {
            List<SchoolSection> list = SchoolUtil.getSchoolSection(schools);
            CollegeSectionAdapter collegeRVAdapter = new CollegeSectionAdapter(this);
            collegeRVAdapter.setData(list);
            collegeRVAdapter.setItemClickListener(this);
            rv_college.setAdapter(collegeRVAdapter);
        } else {
            // On a non-200 status the server's message is shown and no adapter is attached, so the
            // list stays blank while the screen stays open.
            Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Unlike a bad status, a failed request closes the screen with the empty RESULT_NULL
        // result after logging and showing a toast.
        LogUtil.e(ex.toString());
        Toast.makeText(getApplicationContext(), "网络异常，请检查", Toast.LENGTH_SHORT).show();
        setResult();
        finish();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void OnClick(Dictionary dictionary) {
        Intent data = new Intent();
        // The item's dicValue becomes the "school" extra the caller reads, and RESULT_OK here is
        // this class's value of 1.
        data.putExtra("school", dictionary.getDicValue());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The empty result is set before finishing, so pressing back reports RESULT_NULL. super
        // still receives the event afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a keyboard left open by the search field when the screen closes.
        hideKeyboard();
    }
}
