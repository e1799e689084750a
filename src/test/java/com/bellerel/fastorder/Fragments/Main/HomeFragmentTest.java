/*
 * Tests the home tab through HomeFragment's single instance: the campus store list and its sort
 * row, pull-to-refresh, paging after failed requests, the order, classify and filter pickers,
 * banner links, switching campus and uploading the location fix. The public helpers showsStores,
 * pickWheel and pickGrid wait for the list or the picker dialog before acting, and other tests
 * reuse them. Stores and customers come from the test server's state, which some tests change
 * before logging in.
 */
package com.bellerel.fastorder.Fragments.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.Home.CollegeSelectActivity;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.WebActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends AppTestBase {

    static View home() {
        // Null until the fragment has made its view, so callers log in first.
        return HomeFragment.getInstance().getView();
    }

    /** The texts of the views with this id in the rows a list shows. */
    public static List<String> shown(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are left out; each child
        // must hold a TextView with this id.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits until the store list shows exactly these stores. */
    public static void showsStores(RecyclerView list, String... names) throws InterruptedException {
        // Waiting on the count first keeps the comparison from reading a list that is still
        // loading; the order of the names is part of the check.
        idleUntil(() -> list.getAdapter().getItemCount() == names.length);
        assertEquals(Arrays.asList(names), rows(list, R.id.tv_food_name));
    }

    /** Waits for a shown dialog that holds a view with this id. */
    static Dialog openPicker(int id) throws InterruptedException {
        // The id tells the pickers apart: fl_picker_content for the wheel, tv_cantin_option for
        // the grid, which appears once its options are filled in.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** In the open wheel picker, taps the row that many rows below the chosen one, then 确定. */
    public static void pickWheel(int below) throws InterruptedException {
        Dialog picker = openPicker(R.id.fl_picker_content);
        View wheel = ((ViewGroup) picker.findViewById(R.id.fl_picker_content)).getChildAt(0);
        // Before layout the height is 0, and every tap would land at the top.
        idleUntil(() -> wheel.getHeight() > 0);
        // The wheel is taken to show five rows with the chosen one centred: for a height of 500
        // and below = 2, y = 250 + 2 × 100 = 450, the middle of the fifth row.
        float y = wheel.getHeight() / 2f + below * wheel.getHeight() / 5f;
        // The touch starts and ends at the same y, so it is a tap, not a drag.
        touch(wheel, wheel.getWidth() / 2f, y, y);
        picker.findViewById(R.id.tv_picker_ok).performClick();
    }

    /** Waits for the grid picker's options, taps the one with this text, then 确定. */
    public static void pickGrid(String option) throws InterruptedException {
        Dialog picker = openPicker(R.id.tv_cantin_option);
        ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.fl_picker_content)).getChildAt(0);
        // An option's index among the shown texts is its child index in the grid; an option that
        // is not shown gives -1, getChildAt returns null and the click throws
        // NullPointerException.
        grid.getChildAt(shown(grid, R.id.tv_cantin_option).indexOf(option)).performClick();
        picker.findViewById(R.id.tv_picker_ok).performClick();
    }

    @Test
    public void showsTheCampusStoresAndTheSortsAndAPullReloadsThem() throws Exception {
        logIn("13800000001", "123456");
        // Logging in loads the stores of the customer's campus, which the 当前 toast names.
        showsStores(home().findViewById(R.id.rv_store), "黄焖鸡米饭", "兰州拉面", "一点点奶茶", "煎饼果子");
        assertTrue(ShadowToast.showedToast("当前：天津工业大学"));
        RecyclerView sorts = home().findViewById(R.id.rv_store_sort);
        idleUntil(() -> sorts.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("美食", "品牌馆", "早餐", "抢饭"), rows(sorts, R.id.tv_store_sort));

        View spring = home().findViewById(R.id.sv_home);
        // A drag from y 20 to 400 pulls the scroll view down and reloads both lists, which must
        // come back the same, with nothing doubled.
        touch(spring, 100, 20, 400);
        showsStores(home().findViewById(R.id.rv_store), "黄焖鸡米饭", "兰州拉面", "一点点奶茶", "煎饼果子");
        assertEquals(Arrays.asList("美食", "品牌馆", "早餐", "抢饭"), rows(sorts, R.id.tv_store_sort));
    }

    @Test
    public void aFailedPullShowsNoOldStoresAndAFailedPageIsAskedAgain() throws Exception {
        copies("stores", 1, 17, null, null); // 21 stores: a page of 20 and one more
        logIn("13800000001", "123456");
        RecyclerView stores = home().findViewById(R.id.rv_store);
        // The list must have laid-out children, not only adapter items, before the offline pull.
        idleUntil(() -> stores.getChildCount() > 0 && stores.getAdapter().getItemCount() == 20);

        // a refresh empties the list: scrolling binds none of the stores that are gone
        pullDownOfflineThenOnline(stores);
        // A full first page of 20 again after the failed refresh.
        idleUntil(() -> stores.getAdapter().getItemCount() == 20);

        // page 2 fails without network; the next load-more asks for page 2 again
        pullUpOfflineThenOnline(stores);
        idleUntil(() -> stores.getAdapter().getItemCount() == 21);
        assertEquals(21, stores.getAdapter().getItemCount());

        // a picked order empties the list too, while its stores are on their way
        tap(home().findViewById(R.id.rl_order));
        synchronized (server.state()) { // the stand-in answers after this block
            pickWheel(2);
            // Scrolling back up makes the list lay out its rows again; the old stores are gone, so
            // no child remains.
            stores.scrollBy(0, -stores.getHeight());
            idleUntil(() -> stores.getChildCount() == 0);
            assertEquals(0, stores.getChildCount());
        }
        // Once the lock is released, the picked order's first page of 20 arrives.
        idleUntil(() -> stores.getAdapter().getItemCount() == 20);
    }

    @Test
    public void leavingBeforeAPullIsAnsweredIsSafe() throws Exception {
        server.state().byId("customers", 21).addProperty("school", "南开大学"); // a campus with no stores yet
        logIn("13800000021", "123456");
        synchronized (server.state()) { // the stand-in answers once the screens are gone
            pullDown(home().findViewById(R.id.sv_home));
            closeScreens();
        }
        // Called again with the lock released: the late answer is then handled with the screens
        // already gone, and the test passes if nothing throws.
        closeScreens();
    }

    @Test
    public void ordersClassifiesAndFiltersTheStores() throws Exception {
        logIn("13800000001", "123456");
        RecyclerView stores = home().findViewById(R.id.rv_store);
        showsStores(stores, "黄焖鸡米饭", "兰州拉面", "一点点奶茶", "煎饼果子");

        tap(home().findViewById(R.id.rl_order));
        // Two rows below the current order is 价格最低, which reverses the default list.
        pickWheel(2);
        showsStores(stores, "煎饼果子", "一点点奶茶", "兰州拉面", "黄焖鸡米饭");
        assertEquals("价格最低", ((TextView) home().findViewById(R.id.tv_order)).getText().toString());

        tap(home().findViewById(R.id.rl_classify));
        // One row below is the 面食 class, which holds only 兰州拉面.
        pickWheel(1);
        showsStores(stores, "兰州拉面");
        assertEquals("面食", ((TextView) home().findViewById(R.id.tv_classify)).getText().toString());

        tap(home().findViewById(R.id.rl_filter));
        // The result holds 一点点奶茶, which the 面食 class had excluded, so picking a canteen does not
        // keep the earlier class.
        pickGrid("第三食堂");
        showsStores(stores, "一点点奶茶");
    }

    @Test
    public void aBannerWithALinkOpensItsPage() throws Exception {
        logIn("13800000001", "123456");
        SliderLayout ad = home().findViewById(R.id.sl_ad);
        idleUntil(() -> ad.getCurrentSlider() != null);
        // Slide 1 is shown without animation, so its view is current at once; this slide carries a
        // link.
        ad.setCurrentPosition(1, false);
        // a slide's view, as the slider makes it for the page it shows
        ad.getCurrentSlider().getView().performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The slide's link reaches WebActivity in the path extra.
        assertEquals("http://127.0.0.1/", web.getStringExtra("path"));
    }

    @Test
    public void switchingTheCampusReloadsItsStores() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        // A saved delivery target, which switching campus must clear.
        SharedPreferencesUtil.putData("target", "1号宿舍楼");
        showsStores(home().findViewById(R.id.rv_store), "黄焖鸡米饭", "兰州拉面", "一点点奶茶", "煎饼果子");

        tap(home().findViewById(R.id.iv_local));
        // The app starts CollegeSelectActivity for a result; the test opens it with that intent
        // and hands the result back itself through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CollegeSelectActivity college = open(CollegeSelectActivity.class, request.intent);
        RecyclerView schools = college.findViewById(R.id.rv_college);
        idleUntil(() -> schools.getAdapter() != null);
        type(college.getWindow().getDecorView(), R.id.et_college_search, "天津大");
        // The search 天津大 narrows the schools to one, 天津大学.
        idleUntil(() -> schools.getChildCount() == 1);
        schools.getChildAt(0).findViewById(R.id.ll_college).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(college).getResultCode(), shadowOf(college).getResultIntent());

        showsStores(home().findViewById(R.id.rv_store), "北洋煎饼");
        assertTrue(ShadowToast.showedToast("当前：天津大学"));
        assertEquals("天津大学", SharedPreferencesUtil.getData("university", ""));
        // The default ? is not returned, so target was saved as an empty string rather than
        // removed.
        assertEquals("", SharedPreferencesUtil.getData("target", "?"));
        List<String> sent = new ArrayList<>();
        // Collects every broadcast the app sent; both refresh actions must be among them, in any
        // order.
        for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
            sent.add(broadcast.getAction());
        }
        assertTrue(sent.containsAll(Arrays.asList("com.bellerel.fastorder.TAKE_REFRESH", "com.bellerel.fastorder.LEG_REFRESH")));
    }

    @Test
    public void reportsTheLocationFix() throws Exception {
        // Granted before login so the app can ask for location updates when it starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        logIn("13800000001", "123456");
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.0653);
        fix.setLongitude(117.1014);
        fix.setAccuracy(5);
        JsonObject me = server.state().byId("customers", 1);
        long deadline = System.currentTimeMillis() + 30000;
        // Sends the fix again with a fresh time each round until the server's customer 1 holds a
        // latitude within 0.01 of it, or 30 seconds pass; idling the looper runs the app's
        // handling, and the sleep gives other threads real time.
        while (!(me.has("latitude") && Math.abs(me.get("latitude").getAsDouble() - 39.0653) < 0.01)
                && System.currentTimeMillis() < deadline) {
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // AMap gives the fix in China's GCJ-02 frame: a few hundred metres off the GPS position
        assertEquals(39.0653, me.get("latitude").getAsDouble(), 0.01);
        // The 0.01-degree tolerance, about 1.1 km of latitude, covers that offset for both
        // coordinates.
        assertEquals(117.1014, me.get("longitude").getAsDouble(), 0.01);
    }
}
