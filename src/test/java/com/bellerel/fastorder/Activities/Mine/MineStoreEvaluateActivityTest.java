/*
 * Robolectric tests of the logged-in user's store reviews. One test lists a single review, checks
 * that a pull-up reports there are no more, and opens the review's store. Another test rebinds one
 * view holder to a review with a reply and then to one without, and checks that the reply block
 * hides. The last test pages past a failed pull-up.
 */
package com.bellerel.fastorder.Activities.Mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** I11: my store reviews, one page at a time; a review leads to its store. */
public class MineStoreEvaluateActivityTest extends AppTestBase {

    @Test
    public void listsMyReviewsPageByPage() throws Exception {
        MineStoreEvaluateActivity.actionStart(logIn("13800000001", "123456"));
        MineStoreEvaluateActivity mine = follow(MineStoreEvaluateActivity.class);
        RecyclerView list = mine.findViewById(R.id.rv_mine_evaluate);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The header shows the logged-in user's name.
        assertEquals("小明", ((TextView) mine.findViewById(R.id.tv_username)).getText().toString());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("兰州拉面", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("面很劲道，汤头也鲜。", ((TextView) row.findViewById(R.id.tv_eva_content)).getText().toString());

        // With one review, a pull-up gives the no-more toast and the list stays at one row.
        pullUp(mine.findViewById(R.id.sv_mine_evaluate));
        idleUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());

        // Tapping the store part of the row opens StoreDetailActivity with the id as the string
        // "2".
        row.findViewById(R.id.rl_detail).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("2", store.getStringExtra("storeId"));
    }

    @Test
    public void aReviewWithoutReplyShowsNoOtherReply() throws Exception {
        // A copy of review 3 is assigned to customer 1, so the user now has two reviews and only
        // one of them has a reply.
        JsonObject replied = server.state().byId("storeEvaluations", 3).deepCopy(); // the store answered it
        replied.addProperty("customerId", 1);
        server.state().insert("storeEvaluations", replied);
        MineStoreEvaluateActivity.actionStart(logIn("13800000001", "123456"));
        RecyclerView list = follow(MineStoreEvaluateActivity.class).findViewById(R.id.rv_mine_evaluate);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // the row that showed the older, answered review, bound again to the newer one
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(reused, 1);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.rl_reply).getVisibility());
        list.getAdapter().bindViewHolder(reused, 0);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.rl_reply).getVisibility());
    }

    @Test
    public void aFailedPullForMoreReviewsIsAskedAgain() throws Exception {
        // Gives the user 21 reviews, so the second page holds a single row.
        copies("storeEvaluations", 1, 20, null, null); // 21 store reviews of 小明: a second page of 1
        MineStoreEvaluateActivity.actionStart(logIn("13800000001", "123456"));
        RecyclerView list = follow(MineStoreEvaluateActivity.class).findViewById(R.id.rv_mine_evaluate);
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        pullUpOfflineThenOnline(list);
        // The count must reach exactly 21 after the offline pull is retried.
        idleUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());
    }
}
