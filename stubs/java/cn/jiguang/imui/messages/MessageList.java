// Stand-in for Aurora IMUI's cn.jiguang.imui.messages.MessageList: the chat's message list, newest message at the bottom.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MessageList extends RecyclerView {

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the rows out bottom up, so position 0, the newest, is at the bottom.
     */
    public void setAdapter(MsgListAdapter<?> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        super.setAdapter(adapter);
    }
}
