package com.bellerel.fastorder.TakerOrder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Widget.wheel.WheelView;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the taker-order tests share: dialogs, pickers, pull-to-refresh and list rows as a user meets them. */
abstract class TakerOrderTestBase extends AppTestBase {

    /** The showing SweetAlertDialog with this title, once the app has shown it. */
    static SweetAlertDialog sweet(String title) throws InterruptedException {
        idleUntil(() -> findSweet(title) != null);
        SweetAlertDialog dialog = findSweet(title);
        if (dialog == null) {
            throw new AssertionError("no dialog " + title);
        }
        return dialog;
    }

    private static SweetAlertDialog findSweet(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof SweetAlertDialog && title.equals(((SweetAlertDialog) d).getTitleText())) {
                return (SweetAlertDialog) d;
            }
        }
        return null;
    }

    /** Waits for the app to start the next screen and checks which one it is, without opening it. */
    static void assertStarted(Class<?> screen) throws InterruptedException {
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getName() + " to start, got " + next);
        }
    }

    /** Taps the dialog's confirm button, or its cancel button. */
    static void confirm(SweetAlertDialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    static void cancel(SweetAlertDialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        idle();
    }

    /** Types into the one-line input dialog (UpdateInfoDialog) on top and taps 确定. */
    static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_info)).setText(text);
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
    }

    /** Turns the wheel of the picker that opens to the item and taps 确定. */
    static void pick(int index) throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.fl_picker_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(R.id.fl_picker_content);
        ((WheelView) content.getChildAt(0)).setCurrentItem(index);
        dialog.findViewById(R.id.tv_picker_ok).performClick();
        idle();
    }

    /** The row the list shows at position, bound by its adapter. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }


    /** The food list of a row bound twice by its adapter, as a recycled row is bound again. */
    static RecyclerView foodsOfReboundRow(RecyclerView list, int position) {
        return reused(list, position, position).findViewById(R.id.rv_taker_foods);
    }

    /** Taps a view; xUtils drops an @Event click that comes within 300 ms of the one before, so it waits as a user would. */
    static void click(View root, int id) throws InterruptedException {
        Thread.sleep(350);
        root.findViewById(id).performClick();
        idle();
    }

    // ---- the stand-in's rows

    static JsonObject takerOrder(long id) {
        return server.state().byId("takerOrders", id);
    }

    static int stateOf(long takerOrderId) {
        return takerOrder(takerOrderId).get("state").getAsInt();
    }

    static BigDecimal moneyOf(String table, long id) {
        return server.state().byId(table, id).get("money").getAsBigDecimal();
    }
}
