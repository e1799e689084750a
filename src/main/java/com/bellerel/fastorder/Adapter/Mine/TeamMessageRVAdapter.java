/*
 * Fills item_message rows from a list of TeamMessage, showing each message's creation time and
 * text, with no click handling.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Mine.TeamMessage;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;

import java.util.List;

public class TeamMessageRVAdapter extends AutoRVAdapter
{
    public TeamMessageRVAdapter(Context context, List<TeamMessage> list)
    {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType)
    {
        return R.layout.item_message;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        TeamMessage msg = (TeamMessage) list.get(position);

        // Formats with the pattern yyyy-MM-dd HH:mm, so a message created at five past nine in the
        // morning shows 09:05 after the date.
        holder.getTextView(R.id.tv_createTime).setText(DateUtils.dateToString(msg.getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.getTextView(R.id.tv_message_content).setText(msg.getMessage());
    }
}
