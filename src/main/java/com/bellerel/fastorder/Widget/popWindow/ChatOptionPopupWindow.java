/*
 * Shows a small white popup listing actions for one long-pressed chat conversation. A vertical
 * RecyclerView fills the window, and the caller supplies its adapter. The caller also stores the
 * pressed conversation here, so the option handlers can read it back with getConversation.
 */
package com.bellerel.fastorder.Widget.popWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bellerel.fastorder.Adapter.Chat.ChatOptionRVAdapter;
import com.bellerel.fastorder.R;

import cn.jpush.im.android.api.model.Conversation;

/**
 * 长按会话弹出的操作列表，记着被长按的会话。点窗外关闭。
 */
public class ChatOptionPopupWindow extends PopupWindow {

    private final RecyclerView rv_chat_option;
    private Conversation conversation;

    public ChatOptionPopupWindow(Context context) {
        super(context);
        rv_chat_option = new RecyclerView(context);
        rv_chat_option.setLayoutManager(new LinearLayoutManager(context));
        setContentView(rv_chat_option);
        // 150 dp is converted to pixels with the screen density; at density 2 the window is 300 px
        // wide. The height wraps whatever rows the adapter supplies.
        setWidth((int) (150 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setChatOptionAdapter(ChatOptionRVAdapter adapter) {
        rv_chat_option.setAdapter(adapter);
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Holds the reference until the next call replaces it. It is null until this is first called.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }
}
