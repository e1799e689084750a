/*
 * Shows the JMessage conversation list in a pull-to-refresh RecyclerView and keeps MainActivity's
 * unread count in step with it. Pulling to refresh, an incoming message event, opening or deleting
 * a conversation and a CHAT_INIT broadcast each call activity.setUnReadMsgCount() and then
 * refreshMsg(); CHAT_EXIT empties the list instead. The root view is built once and reused, and
 * one shared instance comes from getInstance until recycleInstance clears it. Both receivers are
 * registered in onCreate and released in onDestroy.
 */
package com.bellerel.fastorder.Fragments.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.bellerel.fastorder.Activities.ChatActivity;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.SystemMsgActivity;
import com.bellerel.fastorder.Adapter.Chat.ChatMessageRVAdapter;
import com.bellerel.fastorder.Adapter.Chat.ChatOptionRVAdapter;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.popWindow.ChatOptionPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 对话
 */
@ContentView(R.layout.fg_chat_message)
public class ChatMessageFragment extends Fragment implements OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rv_chat_message)
    private RecyclerView rv_chat_message;

    @ViewInject(R.id.sf_chat_message)
    private SmartRefreshLayout sf_chat_message;

    private boolean isInitData = false;
    /**
     * Cached root view: onCreateView inflates it and runs initView only while this is null, so
     * injection and adapter setup happen once per fragment instance.
     */
    private View view;
    private static ChatMessageFragment fragment;
    /**
     * The adapter's backing list; it is never reassigned after initView, so refreshes and clears
     * must change its contents rather than swap in a new list.
     */
    private List<Conversation> conversations;
    private ChatMessageRVAdapter chatMessageRVAdapter;
    private MainActivity activity;
    private List<Integer> chatOptionList;
    private ChatOptionRVAdapter chatOptionRVAdapter;
    private ChatOptionPopupWindow chatOptionPopupWindow;
    private ChatInitReceiver chatInitReceiver;

    public final static String CHAT_INIT = "com.bellerel.fastorder.CHAT_INIT";
    public final static String CHAT_EXIT = "com.bellerel.fastorder.CHAT_EXIT";

    public static ChatMessageFragment getInstance(){
        if(fragment==null)
            fragment = new ChatMessageFragment();
        return fragment;
    }

    public static void recycleInstance(){
        if(fragment!=null)
            fragment = null;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs once per fragment lifetime; if getActivity() is null at this point, the
        // broadcast receiver is not registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHAT_INIT);
        intentFilter.addAction(CHAT_EXIT);
        intentFilter.addCategory("com.bellerel.fastorder");
        chatInitReceiver = new ChatInitReceiver();
        if(getActivity()!=null)
            getActivity().registerReceiver(chatInitReceiver,intentFilter);
        JMessageClient.registerEventReceiver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(view==null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView() {
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setText("我的消息");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        chatOptionPopupWindow = new ChatOptionPopupWindow(getActivity());
        chatOptionList = new ArrayList<>();
        chatOptionList.add(ChatOptionRVAdapter.OPTION_DELETE);
        chatOptionRVAdapter = new ChatOptionRVAdapter(getActivity(),chatOptionList);
        chatOptionRVAdapter.setOnItemClickListener(new ChatOptionItemListener());
        chatOptionPopupWindow.setChatOptionAdapter(chatOptionRVAdapter);

        conversations = new ArrayList<>();
        chatMessageRVAdapter = new ChatMessageRVAdapter(getActivity(),conversations);
        chatMessageRVAdapter.setOnItemClickListener(this);
        chatMessageRVAdapter.setOnItemLongClickListener(this);
        rv_chat_message.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_chat_message.setAdapter(chatMessageRVAdapter);
        // Taken from AppManager rather than getActivity(); the cast needs a MainActivity
        // registered there, and every refresh path calls through this field.
        activity = (MainActivity) AppManager.getAppManager().getActivity(MainActivity.class);
        sf_chat_message.setOnRefreshListener(this);
        activity.setUnReadMsgCount();
        refreshMsg();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Event(R.id.iv_back)
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.iv_back:
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        activity.setUnReadMsgCount();
        refreshMsg();
    }

    /**
     * The account named "bellerel" opens SystemMsgActivity, and any other user opens ChatActivity
     * with that user name. The unread count is then zeroed on the conversation at the same
     * position in JMessageClient's own list, which relies on that list being in the same order as
     * conversations.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast needs a UserInfo target, meaning a one-to-one conversation.
        UserInfo userInfo =(UserInfo) conversations.get(position).getTargetInfo();
        // 系统账号的会话进入系统消息页
        if(userInfo.getUserName().equals("bellerel")){
            SystemMsgActivity.actionStart(getActivity());
        }else{
            ChatActivity.actionStart(getActivity(),userInfo.getUserName());
        }
        if(JMessageClient.getConversationList()!=null){
            JMessageClient.getConversationList().get(position).setUnReadMessageCnt(0);
        }
        activity.setUnReadMsgCount();
        refreshMsg();
    }

    /**
     * Places the popup at 30% of the row's width and 70% of the way down the row: for a row at
     * screen y=400 that is 1080 wide and 200 tall, x=324 and y=400+140=540. The pressed
     * conversation is stored on the popup for the delete option, and returning false leaves the
     * event unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int[] points = new int[2];
        view.getLocationOnScreen(points);
        //mHeight为调好的高度
        int mHeight = view.getMeasuredHeight();
        //mWidth为调好的宽度
        int mWidth = view.getMeasuredWidth();
        int y = points[1]+(int)(mHeight*0.7);
        chatOptionPopupWindow.setConversation(conversations.get(position));
        chatOptionPopupWindow.showAtLocation(view,Gravity.NO_GRAVITY,(int) (mWidth*0.3),y);
        return false;
    }

    /**
     * JMessageClient calls this for incoming messages once registerEventReceiver has run; the
     * event contents are ignored and the whole list is reloaded.
     */
    public void onEventMainThread(MessageEvent event){
        activity.setUnReadMsgCount();
        refreshMsg();
    }

    /**
     * finishRefresh runs on both branches, which ends any pull gesture. When getConversationList()
     * returns null, the current rows stay and a toast asks the user to refresh again; otherwise
     * the new data goes into the adapter's own list before notifyDataSetChanged redraws every row.
     */
    public void refreshMsg(){
        if(JMessageClient.getConversationList()!=null) {
            sf_chat_message.finishRefresh();
            ListUtil.reconvertList(conversations,JMessageClient.getConversationList());
            chatMessageRVAdapter.notifyDataSetChanged();
        }else{
            sf_chat_message.finishRefresh();
            Toast.makeText(ApplicationUtils.getContext(),"聊天功能未初始化，请刷新重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Detaches the cached view from its old parent, because onCreateView returns this same view
     * next time and a view that still has a parent cannot be added to another container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        if(getActivity()!=null)
            getActivity().unregisterReceiver(chatInitReceiver);
        JMessageClient.unRegisterEventReceiver(this);
    }


    /**
     * Closes the popup first, then acts on the option code at the tapped position. Delete removes
     * the one-to-one conversation of the user stored on the popup and refreshes; if nothing is
     * stored, it shows a toast instead.
     */
    private class ChatOptionItemListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            chatOptionPopupWindow.dismiss();
            switch (chatOptionList.get(position)){
                case ChatOptionRVAdapter.OPTION_DELETE:

                    if(chatOptionPopupWindow.getConversation()!=null){
                        JMessageClient.deleteSingleConversation(((UserInfo)chatOptionPopupWindow.getConversation().getTargetInfo()).getUserName());
                        activity.setUnReadMsgCount();
                        refreshMsg();
                    }else{
                        Toast.makeText(ApplicationUtils.getContext(),"弹窗获取会话对象为空", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    }

    /**
     * CHAT_INIT reloads the list from JMessageClient; CHAT_EXIT updates the unread count and
     * clears the adapter's list in place, so a single notifyDataSetChanged blanks the view. The
     * two actions differ, so at most one branch runs per broadcast.
     */
    private class ChatInitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(CHAT_INIT)){
                activity.setUnReadMsgCount();
                refreshMsg();
            }
            if(intent.getAction().equals(CHAT_EXIT)){
                activity.setUnReadMsgCount();
                conversations.clear();
                chatMessageRVAdapter.notifyDataSetChanged();
            }
        }
    }
}
