/*
 * Binds each Message to an item_message row, showing its creation time to the minute above its
 * text. No click handling or view-type logic is added here; the row layout comes from
 * onCreateViewLayoutID.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Mine.Message;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;

import java.util.List;

public class MessageRVAdapter extends AutoRVAdapter {
    public MessageRVAdapter(Context context, List<Message> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message item = (Message) list.get(position);
        // The pattern drops seconds, so a time shows as "2020-01-02 03:04".
        holder.getTextView(R.id.tv_createTime).setText(DateUtils.dateToString(item.getCreateTime(),"yyyy-MM-dd HH:mm"));
        holder.getTextView(R.id.tv_message_content).setText(item.getMessage());
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_message;
    }
}
