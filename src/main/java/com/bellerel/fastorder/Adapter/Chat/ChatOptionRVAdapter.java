/*
 * Lists integer option codes for a chat item's option menu, with one label per code. Only
 * OPTION_DELETE has a label, so any other code leaves the row text as it was inflated or recycled.
 */
package com.bellerel.fastorder.Adapter.Chat;

import android.content.Context;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.R;

import java.util.List;

public class ChatOptionRVAdapter extends AutoRVAdapter {
    /**
     * Value 1 is the only code onBindViewHolder recognises.
     */
    public static final int OPTION_DELETE = 1;

    public ChatOptionRVAdapter(Context context, List<Integer> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_chat_option;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        Integer option = (Integer) list.get(pos);
        TextView tv_chat_option = holder.getTextView(R.id.tv_chat_option);
        // The Integer is unboxed for this comparison, so a null entry in the list would throw
        // NullPointerException.
        if (option == OPTION_DELETE) {
            tv_chat_option.setText("删除聊天");
        }
    }
}
