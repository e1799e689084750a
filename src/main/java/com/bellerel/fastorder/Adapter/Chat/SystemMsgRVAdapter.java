/*
 * Shows MyMessage system notices as rows, each with its text and an optional timestamp line. Rows
 * come from the base adapter's list and use the item_system_msg layout.
 */
package com.bellerel.fastorder.Adapter.Chat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.ChatModel.MyMessage;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.StringUtils;

import java.util.List;

public class SystemMsgRVAdapter extends AutoRVAdapter {
    public SystemMsgRVAdapter(Context context, List<MyMessage> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_system_msg;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        MyMessage message = (MyMessage) list.get(pos);
        // StringUtils.isEmpty guards the message text before it is set.
        if (!StringUtils.isEmpty(message.getText())) {
            holder.getTextView(R.id.tv_msg_content).setText(message.getText());
        }
        TextView timestampTV = holder.getTextView(R.id.tv_timestamp);
        // The timestamp row is toggled in both branches because views are recycled. GONE is used
        // rather than blank text, so a message without a time string collapses that line and takes
        // no space.
        if (!StringUtils.isEmpty(message.getTimeString())) {
            timestampTV.setText(message.getTimeString());
            timestampTV.setVisibility(View.VISIBLE);
        } else {
            timestampTV.setVisibility(View.GONE);
        }
    }
}
