/*
 * Shows the text messages of the single conversation with a fixed customer-service account as a
 * scrolling list. On creation it opens that conversation, loads the newest page of up to ROWS
 * messages on a thread pool, and hands them to the list on the UI thread. Each pull-to-refresh
 * prepends the next older page, counting back from historyCount, and MessageEvent callbacks append
 * live messages at the end. All three paths convert IM messages into MyMessage entries of the
 * shared messages list that backs SystemMsgRVAdapter. They set a time label on a message that
 * follows its predecessor by at least ten minutes, and history pages also label their first entry.
 */
package com.bellerel.fastorder.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Adapter.Chat.SystemMsgRVAdapter;
import com.bellerel.fastorder.Entity.ChatModel.MyMessage;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUnit;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 客服系统消息界面
 */
@ContentView(R.layout.activity_system_msg)
public class SystemMsgActivity extends BaseActivity implements OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.sf_load)
    private SmartRefreshLayout sf_load;
    @ViewInject(R.id.rv_system_msg)
    private RecyclerView rv_system_msg;

    private SystemMsgRVAdapter systemMsgRVAdapter;

    /**
     * Stays null when the conversation could not be created; onEventMainThread checks this before
     * touching the list.
     */
    private Conversation conversation;
    /**
     * Kept oldest first: history pages are inserted at index 0 and live messages are appended at
     * the end.
     */
    private List<MyMessage> messages;
    private ExecutorService executorService;
    /**
     * Number of history pages loaded so far; the initial load counts as page 1.
     */
    private int page=1;
    /**
     * Set on the worker thread by initMessages. onRefresh pages backwards from this value, so
     * messages that arrive later never shift which older messages a page covers.
     */
    private int historyCount;//首页加载时的消息数，之后收到的消息排在其后
    /**
     * Page size; the literal 14 used in the loops below equals ROWS - 1.
     */
    public static final int ROWS=15;

    /**
     * Shown when the conversation cannot be created; confirming it closes the screen.
     */
    private SweetAlertDialog failDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        failDialog=new SweetAlertDialog(SystemMsgActivity.this,SweetAlertDialog.WARNING_TYPE);
        failDialog.setTitleText("会话错误");
        failDialog.setContentText("创建会话失败，请刷新消息页面重启消息服务");
        failDialog.setConfirmText("确定");
        failDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                failDialog.dismiss();
                SystemMsgActivity.this.finish();
            }
        });
        // Only initMessages submits work to this pool, and onDestroy shuts it down.
        executorService= Executors.newFixedThreadPool(10);//初始化线程池
        // Paired with unRegisterEventReceiver in onDestroy; while registered, incoming IM events
        // reach onEventMainThread.
        JMessageClient.registerEventReceiver(this);//注册消息事件接收器
        initView();
    }

    private void initView() {
        //title bar
        tv_title.setText("系统消息");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        //session init
        conversation=Conversation.createSingleConversation("bellerel");
        // Without a conversation, the list, adapter and refresh listener are never set up, and
        // failDialog is the only way out of the screen.
        if (conversation!=null){//以客服与用户特定身份进行会话
            // Paired with exitConversation in onDestroy.
            JMessageClient.enterSingleConversation("bellerel");//进入会话
            messages=new ArrayList<>();//存储消息
            systemMsgRVAdapter = new SystemMsgRVAdapter(this,messages);
            systemMsgRVAdapter.setOnItemClickListener(this);
            rv_system_msg.setLayoutManager(new LinearLayoutManager(this));
            rv_system_msg.setAdapter(systemMsgRVAdapter);
            sf_load.setRefreshHeader(new FalsifyHeader(this));
            sf_load.setOnRefreshListener(this);
            initMessages();
        }else {
            failDialog.show();
        }
    }

    /**
     * Bound through xUtils to the back area of the title bar; its only action is closing the
     * screen.
     */
    @Event(value = {
            R.id.rl_title_back
    },type = View.OnClickListener.class)
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    //初始化消息
    private void initMessages() {
        // Reads the stored history off the UI thread, and posts only the final list update back to
        // it.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                //初始化当前页
                int count = historyCount = conversation.getAllMessage().size();
                List<Message> allMessage = conversation.getAllMessage();
                final List<MyMessage> loaded=new ArrayList<>();//在主线程交给列表
                // current is one less than the number of messages to read, min(count, ROWS) - 1.
                // For count = 20 it is 14 and the loop reads indexes 5 to 19. For count = 3 it is
                // 2 and the loop reads 0 to 2. For count = 0 it is -1 and the loop does not run.
                int current;
                if (count<ROWS){
                    current=count-1;
                }else {
                    current=14;
                }
                for(int i=current;i>=0;i--){
                    // As i counts down, index count - i - 1 walks from the oldest to the newest
                    // message in the window.
                    Message message = allMessage.get(count-i-1);
                    MyMessage myMessage;
                    // Only text messages become rows; other types are skipped, so a page can hold
                    // fewer than current + 1 entries.
                    switch (message.getContentType()){
                        case text:
                            TextContent content = (TextContent) message.getContent();
                            if (message.getDirect().equals(MessageDirect.receive)){//收到消息
                                myMessage=new MyMessage(content.getText(),IMessage.MessageType.RECEIVE_TEXT.ordinal());
                                // A non-empty page extra is kept as the row's route.
                                if(!StringUtils.isEmpty(message.getContent().getStringExtra("page")))
                                    myMessage.setRoute(message.getContent().getStringExtra("page"));//设置跳转页面
                                if(message.getStatus().equals(MessageStatus.receive_success)){
                                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                }else{
                                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                }
                            }else{
                                myMessage=new MyMessage(content.getText(),IMessage.MessageType.SEND_TEXT.ordinal());
                                if(!StringUtils.isEmpty(message.getContent().getStringExtra("page")))
                                    myMessage.setRoute(message.getContent().getStringExtra("page"));//设置跳转页面
                                if(message.getStatus().equals(MessageStatus.send_success)){
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                }else{
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                                }
                            }
                            // The first message read for a page always shows its time. Later ones
                            // are compared with the message just before them in the full history,
                            // which may be a skipped non-text message.
                            if (i==current){
                                myMessage.setTimeString(DateUtils.dateToString(new Date(message.getCreateTime()),"MM-dd HH:mm"));
                            }else {
                                Date thisTime = new Date(message.getCreateTime());
                                Message preMessage = allMessage.get(count - i - 2);
                                Date preTime = new Date(preMessage.getCreateTime());
                                long timeBetween = DateUtils.timeBetween(preTime, thisTime, DateUnit.MINUTE);
                                // If the previous message is at 10:00 and this one at 10:12, the
                                // gap is 12 minutes and the label is set; at 10:05 it would stay
                                // empty.
                                if (timeBetween>=10){
                                    myMessage.setTimeString(DateUtils.dateToString(new Date(message.getCreateTime()),"MM-dd HH:mm"));
                                }
                            }
                            loaded.add(myMessage);
                            break;
                        default:
                            break;
                    }

                }
                // Posts only when something was loaded, and changes the list and adapter on the UI
                // thread. Inserting at 0 keeps any live messages that arrived meanwhile after the
                // history.
                if (loaded.size()-1>=0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messages.addAll(0,loaded);
                            systemMsgRVAdapter.notifyDataSetChanged();
                            // Scrolls to the newest message once the first page appears.
                            rv_system_msg.scrollToPosition(messages.size()-1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh header is closed after a fixed second, however long loading takes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sf_load.finishRefresh();
            }
        }, 1000);
        page++;
        // page is raised first, so count is the end of the next older window. With historyCount =
        // 40, page 2 gives count = 25 and loads indexes 10 to 24, and page 3 gives 10 and loads 0
        // to 9. Page 4 gives -5, so current is negative and nothing is added.
        int count=historyCount-(page-1)*ROWS;//页码处理
        // Unlike initMessages, this page is read and converted on the UI thread.
        List<Message> allMessage = conversation.getAllMessage();
        List<MyMessage> loaded=new ArrayList<>();
        int current;
        if (count<ROWS){
            current=count-1;
        }else {
            current=14;
        }
        for(int i=current;i>=0;i--){
            Message message = allMessage.get(count-i-1);
            MyMessage myMessage;
            switch (allMessage.get(count-i-1).getContentType()){
                case text:
                    TextContent content = (TextContent) message.getContent();
                    if (message.getDirect().equals(MessageDirect.receive)){//收到消息
                        myMessage=new MyMessage(content.getText(),IMessage.MessageType.RECEIVE_TEXT.ordinal());
                        if(!StringUtils.isEmpty(message.getContent().getStringExtra("page")))
                            myMessage.setRoute(message.getContent().getStringExtra("page"));//设置跳转页面
                        if(message.getStatus().equals(MessageStatus.receive_success)){
                            myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                        }else{
                            myMessage.setStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                        }
                    }else{
                        myMessage=new MyMessage(content.getText(),IMessage.MessageType.SEND_TEXT.ordinal());
                        if(!StringUtils.isEmpty(message.getContent().getStringExtra("page")))
                            myMessage.setRoute(message.getContent().getStringExtra("page"));//设置跳转页面
                        if(message.getStatus().equals(MessageStatus.send_success)){
                            myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        }else{
                            myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                        }
                    }
                    // Same labelling rule as the first page: the oldest entry of this page always
                    // gets a time.
                    if (i==current){
                        myMessage.setTimeString(DateUtils.dateToString(new Date(message.getCreateTime()),"MM-dd HH:mm"));
                    }else {
                        Date thisTime = new Date(message.getCreateTime());
                        Message preMessage = allMessage.get(count - i - 2);
                        Date preTime = new Date(preMessage.getCreateTime());
                        long timeBetween = DateUtils.timeBetween(preTime, thisTime, DateUnit.MINUTE);
                        if (timeBetween>=10){
                            myMessage.setTimeString(DateUtils.dateToString(new Date(message.getCreateTime()),"MM-dd HH:mm"));
                        }
                    }
                    loaded.add(myMessage);
                    break;
                default:
                    break;
            }
        }
        messages.addAll(0,loaded);//较早的消息排在前面
        systemMsgRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    //消息接收
    public void onEventMainThread(MessageEvent event){
        Message message = event.getMessage();//准备接收消息
        // This also drops every event while no conversation exists, before messages, the list or
        // the adapter would be used.
        if (conversation==null || !"bellerel".equals(message.getFromUser().getUserName())){//只接收客服会话的消息
            return;
        }
        MyMessage myMessage;
        switch (message.getContentType()){
            case text:
                // Live messages get a success status without the message's own status being read,
                // unlike history loading.
                if (message.getDirect().equals(MessageDirect.receive)){//收到消息
                    TextContent content = (TextContent) message.getContent();
                    myMessage=new MyMessage(content.getText(),IMessage.MessageType.RECEIVE_TEXT.ordinal());
                    if(!StringUtils.isEmpty(message.getContent().getStringExtra("page")))
                        myMessage.setRoute(message.getContent().getStringExtra("page"));
                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                }else{
                    //自己发出的消息
                    TextContent content = (TextContent) message.getContent();
                    myMessage=new MyMessage(content.getText(),IMessage.MessageType.SEND_TEXT.ordinal());
                    if(!StringUtils.isEmpty(message.getContent().getStringExtra("page")))
                        myMessage.setRoute(message.getContent().getStringExtra("page"));
                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                }
                break;
            default:
                myMessage=null;
                break;
        }
        // The new message is taken to be the last one in the conversation, so index size - 2 is
        // the one before it. When there is no earlier message, no time label is set.
        int preIndex=conversation.getAllMessage().size()-2;
        if (preIndex>=0 && myMessage!=null){
            Message preMsg = conversation.getAllMessage().get(preIndex);
            Date thisTime = new Date(message.getCreateTime());
            Date preTime = new Date(preMsg.getCreateTime());
            long timeBetween = DateUtils.timeBetween(preTime, thisTime, DateUnit.MINUTE);
            if (timeBetween>=10){
                myMessage.setTimeString(DateUtils.dateToString(new Date(message.getCreateTime()),"MM-dd HH:mm"));
            }
        }
        if (myMessage!=null){//非文本消息不显示
            messages.add(myMessage);
        }
        // Even when a non-text message was dropped, the list is refreshed and scrolled to the end,
        // the unread count is cleared and the CHAT_INIT broadcast is sent.
        systemMsgRVAdapter.notifyDataSetChanged();
        rv_system_msg.scrollToPosition(messages.size()-1);
        conversation.setUnReadMessageCnt(0);//清空未读消息
        sendBroadcast(new Intent("com.bellerel.fastorder.CHAT_INIT"));
    }

    /**
     * Starts this screen from any context without extras.
     */
    public static void actionStart(Context context){
        Intent intent=new Intent(context,SystemMsgActivity.class);
        context.startActivity(intent);
    }

    /**
     * shutdown lets a running initMessages task finish but accepts no new work. The event receiver
     * is then removed and the conversation left, undoing the calls made in onCreate and initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();//关闭线程池
        JMessageClient.unRegisterEventReceiver(this);
        JMessageClient.exitConversation();
    }
}
