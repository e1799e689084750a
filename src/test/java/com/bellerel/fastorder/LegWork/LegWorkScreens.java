package com.bellerel.fastorder.LegWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Fragments.Main.MyTakerFragment;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the errand tests do on screen: the 捎客 tab, list rows, pulls, dialogs and toasts. */
abstract class LegWorkScreens extends AppTestBase {

    /** Logs in and opens the main screen's 捎客 tab; returns its view. */
    static View takerTab(String phone) throws InterruptedException {
        MainActivity main = logIn(phone, "123456");
        tap(((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(1));
        return MyTakerFragment.getInstance().getView();
    }

    /** The list's row at position, bound by its adapter. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }


    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Waits for the SweetAlertDialog with this title to show. */
    static SweetAlertDialog dialog(String title) throws InterruptedException {
        idleUntil(() -> latest() != null && title.equals(latest().getTitleText()) && latest().isShowing());
        assertEquals(title, latest() == null ? null : latest().getTitleText());
        return latest();
    }

    private static SweetAlertDialog latest() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof SweetAlertDialog ? (SweetAlertDialog) d : null;
    }

    /** Shows the dialog with this title, then presses its confirm button. */
    static void confirm(String title) throws InterruptedException {
        tap(dialog(title).findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
    }

    static void waitForToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static JsonObject legwork(long id) {
        return server.state().byId("legworks", id);
    }

    static double money(String table, long id) {
        return server.state().byId(table, id).get("money").getAsDouble();
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition);
        assertTrue(what, condition.getAsBoolean());
    }
}
