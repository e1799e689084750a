package com.bellerel.fastorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.StartActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Activities.Team.TeamShowActivity;
import com.bellerel.fastorder.Activities.User.LoginActivity;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.cookie.DbCookieStore;

import stub.server.BackendServer;

/** Runs the app against the backend stand-in, started in-process on a free port with fresh state for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void pointAppAtServer() throws Exception {
        server = BackendServer.start(0);
        Properties config = HttpUtil.getInstance().getResource();
        config.setProperty("base.url", server.baseUrl());
        config.setProperty("oss.endpoint", server.baseUrl());
        config.setProperty("image.url", server.baseUrl() + "/oss/");
        SharedPreferencesUtil.clearData();
        DbCookieStore.INSTANCE.removeAll();
    }

    /** Destroys the screens a test opened, as the system does once they are finished. */
    @After
    public void closeScreens() throws InterruptedException {
        for (int i = 0; i < 10; i++) { // answers still on their way reach the screens that asked
            idle();
            Thread.sleep(20);
        }
        shadowOf(app()).clearNextStartedActivities();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass (the app's clock and real time, for xUtils' own threads) and delivers main-looper work
     * until the condition holds.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < start + 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        idle();
        // a user's next tap comes later than xUtils' 300 ms guard against double clicks
        Thread.sleep(Math.max(0, start + 300 - System.currentTimeMillis()));
    }

    /** Waits for the next screen the app starts, checks its class and opens it with the app's intent. */
    protected static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app()).getNextStartedActivity(); // not a screen of the app (a permission request)
        }
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    /** Closes every screen and starts the app from the launcher again. */
    protected void restart() throws InterruptedException {
        closeScreens();
        launch();
    }

    /** Starts the app from the launcher, as the system does. */
    protected static void launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(StartActivity.class, launcher);
    }

    /** Logs a user in on the password login screen and waits for the main screen. */
    protected static MainActivity logIn(String phone, String password) throws InterruptedException {
        return logIn(open(LoginActivity.class, new Intent(app(), LoginActivity.class)), phone, password);
    }

    protected static MainActivity logIn(LoginActivity login, String phone, String password) throws InterruptedException {
        type(login.getWindow().getDecorView(), R.id.et_username, phone);
        type(login.getWindow().getDecorView(), R.id.et_pwd, password);
        tap(login.findViewById(R.id.bt_login));
        return follow(MainActivity.class);
    }

    /** The text a TextView in root shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** A finger put down on the view at (x, fromY), moved to toY and lifted: a tap when both are equal, else a drag. */
    protected static void touch(View view, float x, float fromY, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; fromY != toY && i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    /** Pulls a pull-to-refresh view down from its top, as a finger does, and lets go. */
    protected static void pullDown(View view) {
        touch(view, 10, 10, 1010);
    }

    /** Drags a list up past its end and lets go, as a user pulls for more. */
    protected static void pullUp(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() - 10, view.getHeight() - 610);
    }

    /** Scrolls the list to its end, as a finger does, then pulls the pull-to-refresh view around it up for more. */
    protected static void pullUpAtEnd(View spring, RecyclerView list) throws InterruptedException {
        list.scrollBy(0, 100000);
        idle();
        pullUp(spring);
    }

    /**
     * Pulls the list for its next page while the network is down and, once that pull has ended, again with the
     * network back.
     */
    protected static void pullUpOfflineThenOnline(RecyclerView list) throws Exception {
        View spring = springOf(list);
        offline();
        pullUpAtEnd(spring, list);
        settled(spring);
        assertEquals("the failed pull has not ended", 0, spring.getScrollY());
        online();
        pullUpAtEnd(spring, list);
    }

    /**
     * Pulls the list down while the network is down: it is emptied at once, so scrolling it shows none of the rows
     * that are gone. Then pulls it down again with the network back.
     */
    protected static void pullDownOfflineThenOnline(RecyclerView list) throws Exception {
        View spring = springOf(list);
        offline();
        pullDown(spring);
        list.scrollBy(0, list.getHeight());
        settled(spring);
        assertEquals(0, list.getChildCount());
        online();
        pullDown(spring);
    }

    /** The pull-to-refresh view around a list. */
    private static View springOf(View list) {
        View view = list;
        while (!(view instanceof SpringView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Waits until the pull-to-refresh view has let its header or footer go: its load has ended. */
    protected static void settled(View spring) throws InterruptedException {
        idleUntil(() -> spring.getScrollY() == 0);
    }

    /**
     * Adds count copies of a row of the stand-in, each a second older than the one before, with copies of its
     * detail rows (whose key names the row) when details is not null.
     */
    protected static void copies(String table, long id, int count, String details, String key) {
        JsonObject row = server.state().byId(table, id);
        List<JsonObject> parts = details == null ? List.of() : server.state().findAll(details, key, String.valueOf(id));
        for (int i = 1; i <= count; i++) {
            JsonObject copy = row.deepCopy();
            if (row.has("createTime")) {
                copy.addProperty("createTime", row.get("createTime").getAsLong() - i * 1000L);
            }
            JsonElement copyId = server.state().insert(table, copy).get("id");
            for (JsonObject part : parts) {
                JsonObject partCopy = part.deepCopy();
                partCopy.add(key, copyId);
                server.state().insert(details, partCopy);
            }
        }
    }

    /** Lets the app's next requests fail as with no network: base.url points at a loopback port nothing listens on. */
    protected static void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HttpUtil.getInstance().getResource().setProperty("base.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** Points the app at the stand-in again after offline(). */
    protected static void online() {
        HttpUtil.getInstance().getResource().setProperty("base.url", server.baseUrl());
    }

    /** Taps a view as a user would: xUtils drops an @Event click that comes within 300 ms of the one before. */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
        idle();
    }

    /** Clicks the shown text as a user taps it: the nearest view from it up that takes clicks. */
    protected static void clickText(View root, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown() || !text.contentEquals(((TextView) v).getText()));
        assertFalse("no view shows " + text, found.isEmpty());
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The reviews on the store's 评价 tab, as content → the reviewer name shown, once all of the store's are listed. */
    protected static Map<String, String> storeReviews(long storeId) throws InterruptedException {
        StoreDetailActivity store = open(StoreDetailActivity.class,
                new Intent(app(), StoreDetailActivity.class).putExtra("storeId", String.valueOf(storeId)));
        tap(store.findViewById(R.id.rl_tab_evaluate));
        return reviews(store.findViewById(R.id.rv_evaluate), server.state().findAll("storeEvaluations", "storeId", String.valueOf(storeId)).size());
    }

    /** The reviews on the team's profile (its 评价 tab), as content → the reviewer name shown. */
    protected static Map<String, String> teamReviews(long teamId) throws InterruptedException {
        Team team = JsonUtils.jsonToPojo(server.state().byId("teams", teamId).toString(), Team.class);
        TeamShowActivity show = open(TeamShowActivity.class, new Intent(app(), TeamShowActivity.class).putExtra("team", team));
        tap(show.findViewById(R.id.rl_tab_evaluate));
        return reviews(show.findViewById(R.id.rv_team_evaluate), server.state().findAll("teamEvaluations", "teamId", String.valueOf(teamId)).size());
    }

    private static Map<String, String> reviews(RecyclerView list, int count) throws InterruptedException {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        List<String> contents = rows(list, R.id.tv_eva_content);
        List<String> names = rows(list, R.id.tv_customer_name);
        Map<String, String> reviews = new LinkedHashMap<>();
        for (int i = 0; i < contents.size(); i++) {
            reviews.put(contents.get(i), names.get(i));
        }
        return reviews;
    }

    /** The texts of the views with this id in the rows of a list, each row bound by the list's adapter. */
    @SuppressWarnings("unchecked")
    protected static List<String> rows(RecyclerView list, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The view of a row bound to one position and then, as a recycled row is, to another. */
    @SuppressWarnings("unchecked")
    protected static View reused(RecyclerView list, int first, int then) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    /** Hands the result a screen started for a result finished with back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity called) {
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        idle();
    }

    /** Waits until the latest dialog shown is a SweetAlertDialog with this title, and returns it. */
    protected static SweetAlertDialog sweetDialog(String title) throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleText());
        return dialog;
    }
}
