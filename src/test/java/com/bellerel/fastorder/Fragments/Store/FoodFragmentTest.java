/*
 * Drives a store's menu screen under Robolectric. Each test sets the clock to a time of day, opens
 * the store's detail screen by id, and adds foods by tapping the plus on the row that shows their
 * name. It then checks the cart count, the total, the settle label and the intents that settling
 * starts. Each test sets the clock before opening the store, and tap searches only the rows a list
 * has laid out.
 */
package com.bellerel.fastorder.Fragments.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.AccountActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Activities.TakerAccountNormalActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu compares opening hours with the time of day: instrumented, it reads Robolectric's clock, which the tests
 * set. The tall screen shows the whole menu.
 */
@Config(instrumentedPackages = "com.bellerel.fastorder.Fragments.Store", qualifiers = "h1000dp")
public class FoodFragmentTest extends AppTestBase {

    /**
     * Puts the clock on the second day of 1970 at this hour and minute in the default time zone.
     * So 11:00 falls inside store 1's 06:30:00–22:30:00 and 23:00 falls after it.
     */
    static void timeOfDay(int hour, int minute) {
        SystemClock.setCurrentTimeMillis(new DateTime(1970, 1, 2, hour, minute).getMillis());
    }


    /** Opens the store and returns its menu tab once the menu is built. */
    static View menuOf(String storeId) throws InterruptedException {
        open(StoreDetailActivity.class, new Intent(app(), StoreDetailActivity.class).putExtra("storeId", storeId));
        // The fragment's view and the classification list's adapter both appear later, so both are
        // awaited before the caller touches any rows.
        idleUntil(() -> FoodFragment.getInstance().getView() != null
                && ((ListView) FoodFragment.getInstance().getView().findViewById(R.id.classify_mainlist)).getAdapter() != null);
        return FoodFragment.getInstance().getView();
    }

    /** Taps the button (plus or minus) on the row of a list that shows this food's name. */
    static void tap(View root, int listId, int nameId, String food, int buttonId) throws InterruptedException {
        ViewGroup list = root.findViewById(listId);
        // An empty list means its rows are not laid out yet; waiting keeps the search below from
        // failing too early.
        idleUntil(() -> list.getChildCount() > 0);
        // Only laid-out child rows are searched, so a food scrolled out of view would not be
        // found; the first matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            if (name != null && name.getText().toString().equals(food)) {
                list.getChildAt(i).findViewById(buttonId).performClick();
                idle();
                return;
            }
        }
        // Reached when no laid-out row shows the name, so a missing food fails here rather than at
        // a later count check.
        throw new AssertionError(food + " is not shown");
    }

    static void add(View menu, String food) throws InterruptedException {
        tap(menu, R.id.classify_morelist, R.id.tv_section_food_name, food, R.id.tv_section_food_add);
    }

    @Test
    public void plusAndMinusChangeTheCartCountAndTotal() throws Exception {
        timeOfDay(11, 0);
        View menu = menuOf("1");
        add(menu, "黄焖鸡米饭(小份)");
        add(menu, "黄焖鸡米饭(小份)");
        add(menu, "黄焖鸡米饭(大份)");
        // Worked total: the removal below brings 39.00 down to 24.00 for the two small portions.
        // So a small portion is 12.00 and the large one 15.00, and 12 + 12 + 15 = 39.
        assertEquals("3", text(menu, R.id.shoppingNum));
        assertEquals("¥ 39.00", text(menu, R.id.shoppingPrise));

        menu.findViewById(R.id.shopping_cart).performClick();
        // Removes the large portion from the cart list; only the small portions remain, giving one
        // cart line, a count of 2 and the label 去结算.
        tap(menu, R.id.shopproductListView, R.id.tv_shop_cart_name, "黄焖鸡米饭(大份)", R.id.tv_shop_cart_remove);
        assertEquals("2", text(menu, R.id.shoppingNum));
        assertEquals("¥ 24.00", text(menu, R.id.shoppingPrise));
        assertEquals(1, ((ListView) menu.findViewById(R.id.shopproductListView)).getAdapter().getCount());
        assertEquals("去结算", text(menu, R.id.settlement));
    }

    @Test
    public void settlingOffersPickupOrDelivery() throws Exception {
        timeOfDay(11, 0);
        View menu = menuOf("1");
        add(menu, "黄焖鸡米饭(大份)");
        menu.findViewById(R.id.rl_settle).performClick();
        SweetAlertDialog choice = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请选择下单方式", choice.getTitleText());
        // Confirm is the pickup choice: it starts AccountActivity with the cart foods, the online
        // flag, the normal food type and store 1's opening and closing times.
        choice.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later delivery
        // check reads only the intent started after it.
        Intent pickup = shadowOf(app()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), pickup.getComponent().getClassName());
        assertEquals(true, pickup.getSerializableExtra("isOnline"));
        assertEquals(AccountActivity.FOOD_NORMAL, pickup.getIntExtra("foodType", -1));
        assertEquals("06:30:00", pickup.getStringExtra("startTime"));
        assertEquals("22:30:00", pickup.getStringExtra("overTime"));
        @SuppressWarnings("unchecked")
        List<OrderFood> foods = (List<OrderFood>) pickup.getSerializableExtra("orderFoods");
        assertEquals("黄焖鸡米饭(大份)", foods.get(0).getFood().getName());
        assertEquals(1, foods.get(0).getNum());

        menu.findViewById(R.id.rl_settle).performClick();
        // The second settle press is answered through the dialog object captured above. Its cancel
        // button takes the delivery path to TakerAccountNormalActivity with the same one-food
        // list.
        choice.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Intent delivery = shadowOf(app()).getNextStartedActivity();
        assertEquals(TakerAccountNormalActivity.class.getName(), delivery.getComponent().getClassName());
        assertEquals(1, ((List<?>) delivery.getSerializableExtra("orderFoods")).size());
    }

    @Test
    public void aClosedOrNotYetOpenStoreTakesNoOrders() throws Exception {
        // At 23:00 store 1 is past its 22:30:00 closing time, so the label reads 打烊啦 and the
        // settle area takes no clicks.
        timeOfDay(23, 0);
        View menu = menuOf("1");
        assertEquals("打烊啦", text(menu, R.id.settlement));
        assertFalse(menu.findViewById(R.id.rl_settle).isClickable());

        closeScreens();
        menu = menuOf("5");
        assertEquals("未开业", text(menu, R.id.settlement));
        assertFalse(menu.findViewById(R.id.rl_settle).isClickable());
    }
}
