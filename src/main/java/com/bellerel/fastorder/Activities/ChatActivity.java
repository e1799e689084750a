/*
 * Shows a one-to-one chat with the user named by the "username" extra and sends text, images and
 * recorded voice clips to that user through JMessageClient. initView opens the conversation, then
 * initMessages converts the newest ROWS stored messages into MyMessage rows on a worker thread and
 * hands them to the adapter on the UI thread. onRefresh pages further back, counting from the
 * fixed historyCount, and onEventMainThread adds incoming messages at the newest end. Each send
 * path builds the SDK message and its row together, shows the row as going, and sets its final
 * status when the send callback reports back. onDestroy undoes the event registration made in
 * onCreate and the conversation entry made in initView.
 */
package com.bellerel.fastorder.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.record.RecordVoiceButton;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageList;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Entity.ChatModel.DefaultUser;
import com.bellerel.fastorder.Entity.ChatModel.MyMessage;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Date.DateUnit;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.EditTextUtils;
import com.bellerel.fastorder.Utils.Image.ImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.io.FileNotFoundException;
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
 * 功能：聊天页面
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements OnRefreshListener, OnMenuClickListener, View.OnLayoutChangeListener, MsgListAdapter.OnMsgClickListener, MsgListAdapter.OnAvatarClickListener, RecordVoiceListener, View.OnFocusChangeListener {

    /**
     * Page size for history: initMessages shows at most this many of the newest messages, and each
     * onRefresh reaches this many further back.
     */
    public final static int ROWS = 15;
    /**
     * Upper limit on the size of the whole list handed to onSendFiles; a larger selection sends no
     * image at all.
     */
    public final static int MAX_SEND_IMAGE = 3;
    /**
     * Placeholder stored as the avatar path when a sender has no avatar; ChatHeadLoader and
     * onAvatarClick compare paths against it and use the bundled default_image drawable instead of
     * reading a file.
     */
    public final static String DEFAULT_HEAD = "IMAGE";


    /**
     * Root layout whose layout changes onLayoutChange watches to detect the soft keyboard opening.
     */
    @ViewInject(R.id.rl_chat)
    private RelativeLayout rl_chat;
    /**
     * Pull-to-refresh wrapper around the list; each pull calls onRefresh to load one older page.
     */
    @ViewInject(R.id.sf_load)
    private SmartRefreshLayout sf_load;
    @ViewInject(R.id.msg_list)
    private MessageList msg_list;
    @ViewInject(R.id.aurora_menuitem_tv_send_count)
    private TextView tv_send_count;
    @ViewInject(R.id.chat_input)
    private ChatInputView chat_input;
    /**
     * Its listener is this activity, so onStartRecord chooses the output file and onFinishRecord
     * sends the finished clip.
     */
    @ViewInject(R.id.aurora_rvb_recordvoice_record)
    private RecordVoiceButton bt_record_voice;

    //title
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Filled only by initMessages on the worker thread and then handed to the adapter; rows added
     * later go straight to the adapter and never into this list.
     */
    private List<MyMessage> messages; //消息集合
    /**
     * Null when createSingleConversation returns null; the input, record and refresh listeners
     * that read it are then never registered, and onEventMainThread tests for null itself.
     */
    private Conversation conversation; //会话者
    /**
     * Created in initView; addToStart puts rows at position 0, the newest end, which is the
     * position every scroll call in this class targets.
     */
    private MsgListAdapter adapter; //适配器
    private SweetAlertDialog failDialog; //错误提示框

    /**
     * Number of the last history page loaded; initMessages covers page 1 and onRefresh increments
     * it before working out which slice to read.
     */
    private int page = 1; //加载更多
    /**
     * Number of messages the conversation held when initMessages loaded page 1. Messages sent or
     * received later are added after them, so onRefresh counts its pages back from here.
     */
    private int historyCount;

    /**
     * Used only for the first history load in initMessages; shut down in onDestroy.
     */
    private ExecutorService executorService; //线程池

    private int screenHeight = 0;//屏幕高度
    /**
     * Set in onCreate to a third of the screen height; it sizes the input menu and is the
     * threshold onLayoutChange uses to recognise a keyboard opening.
     */
    private int keyHeight = 0;//软件盘弹起后所占高度

    /**
     * Views must be injected before initView touches them, and the event receiver is registered
     * before history starts loading, so messages arriving during the load still reach
     * onEventMainThread.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the @ViewInject fields and @Event handlers against the @ContentView layout; every
        // view field stays null until this has run.
        x.view().inject(this);

        //获取屏幕高度和键盘高度
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenHeight = point.y;
        // Example: a display 1920 pixels tall gives keyHeight 640.
        keyHeight = screenHeight / 3;

        //构造错误提示框
        failDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        failDialog.setTitleText("会话错误");
        failDialog.setContentText("创建会话失败，请刷新消息页面重启消息服务");
        failDialog.setConfirmText("确定");
        // Confirming the dialog closes the screen, since without a conversation no message can be
        // loaded or sent.
        failDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                failDialog.dismiss();

                finish();
            }
        });

        //实例化线程池
        executorService = Executors.newFixedThreadPool(10);

        //监听消息事件
        JMessageClient.registerEventReceiver(this);

        initView();
    }

    /**
     * Opens the conversation and wires every view to it; when the conversation is null only the
     * failure dialog is shown and none of the listeners or the history load below are set up.
     */
    private void initView() {
        //获取会话对象
        conversation = Conversation.createSingleConversation(getIntent().getStringExtra("username"));
        if (conversation != null) {
            // Marks this user's single conversation as the one being viewed; onDestroy leaves it
            // again with exitConversation.
            JMessageClient.enterSingleConversation(((UserInfo) conversation.getTargetInfo()).getUserName());

            //title bar
            tv_title.setText(conversation.getTitle());
            tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
            iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
            rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));

            //构造聊天消息列表
            adapter = new MsgListAdapter<MyMessage>("0", new ChatHeadLoader());

            adapter.setOnMsgClickListener(this);
            adapter.setOnAvatarClickListener(this);
            msg_list.setAdapter(adapter);

            //输入框
            chat_input.setMenuClickListener(this);
            // The menu area under the input is given keyHeight, a third of the screen height.
            chat_input.setMenuContainerHeight(keyHeight);
            // Focus on the text field triggers onFocusChange, which scrolls to the newest row.
            chat_input.getInputView().setOnFocusChangeListener(this);
            //设置输入框光标颜色
            EditTextUtils.setCursorDrawableColor(chat_input.getInputView(), R.color.main);

            //声音录制
            bt_record_voice.setRecordVoiceListener(this);

            tv_send_count.setTextColor(ResourceManagerUtil.getColor(R.color.main));

            // Must exist before initMessages runs, because its worker thread appends rows to it.
            messages = new ArrayList<>();

            // Pulling down calls onRefresh, which itself ends the refresh animation after one
            // second.
            sf_load.setRefreshHeader(new FalsifyHeader(this));
            sf_load.setOnRefreshListener(this);
            //构造聊天消息列表
            initMessages();
        } else {
            failDialog.show();
        }
    }

    /**
     * Loads page 1 of the history off the UI thread. Rows are built from the newest ROWS stored
     * messages, oldest first, each with status, optional time label and sender info, then passed
     * to the adapter in one UI-thread step.
     */
    private void initMessages() {
        //在线程池中加载历史消息
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Date date;
                // historyCount is fixed here, before new messages arrive, so later pages keep
                // pointing at the same older messages even after sends and receives grow the
                // conversation.
                int messageCount = historyCount = conversation.getAllMessage().size();
                List<cn.jpush.im.android.api.model.Message> jmessages = conversation.getAllMessage();

                // Starts at min(count, ROWS) - 1 and counts down, so index climbs over the newest
                // messages oldest first. With 40 messages i runs 14..0 and index 26..40, reading
                // positions 25..39; with 4 messages positions 0..3 are read; with none the loop
                // never runs.
                for (int i = messageCount < ROWS ? (messageCount - 1) : (ROWS - 1); i >= 0; i--) {
                    int index = messageCount - i;
                    MyMessage myMessage = null;
                    cn.jpush.im.android.api.model.Message jmessage = jmessages.get(index - 1);
                    // Reset for each message so a sender without an avatar keeps the placeholder.
                    String headFilePath = DEFAULT_HEAD;
                    // Only text, image and voice content become rows; other types match no case
                    // and are skipped, so a page can show fewer than ROWS rows.
                    switch (jmessage.getContentType()) {
                        case text:
                            TextContent textContent = (TextContent) jmessage.getContent();
                            // Received messages count as succeeded only with status
                            // receive_success, sent ones only with send_success; any other SDK
                            // status is shown as failed.
                            if (jmessage.getDirect().equals(MessageDirect.receive)) {
                                myMessage = new MyMessage(textContent.getText(), IMessage.MessageType.RECEIVE_TEXT.ordinal());
                                //更新消息状态
                                if (jmessage.getStatus().equals(MessageStatus.receive_success)) {
                                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                } else {
                                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                }
                            } else {
                                myMessage = new MyMessage(textContent.getText(), IMessage.MessageType.SEND_TEXT.ordinal());
                                //更新消息状态
                                if (jmessage.getStatus().equals(MessageStatus.send_success)) {
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                } else {
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                                }
                            }

                            //插入时间信息
                            if (i == (messageCount < ROWS ? (messageCount - 1) : (ROWS - 1))) {
                                myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                        , "MM-dd HH:mm"));
                            } else {
                                date = new Date(jmessage.getCreateTime());
                                // index - 2 is the position of the preceding message; it is never
                                // negative here, since only the first iteration can have index 1
                                // and that one takes the branch above.
                                cn.jpush.im.android.api.model.Message previousMessage = jmessages.get(index - 2);
                                if (DateUtils.timeBetween(new Date(previousMessage.getCreateTime()), date, DateUnit.MINUTE) >= 10) {
                                    myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                            , "MM-dd HH:mm"));
                                }
                            }

                            //设置用户信息
                            if (!StringUtils.isEmpty(jmessage.getFromUser().getAvatar())) {
                                headFilePath = jmessage.getFromUser().getAvatarFile().getPath();
                            }
                            myMessage.setUserInfo(new DefaultUser(jmessage.getFromUser().getUserName(), jmessage.getFromUser().getNickname()
                                    , headFilePath));

                            // Appended in loop order, so the list ends up oldest first with the
                            // newest message last.
                            messages.add(myMessage);
                            break;
                        case image:
                            ImageContent imageContent = (ImageContent) jmessage.getContent();
                            if (jmessage.getDirect().equals(MessageDirect.receive)) {
                                myMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                                // Image rows show the SDK's local thumbnail and keep the SDK
                                // message itself on the row.
                                myMessage.setMediaFilePath(imageContent.getLocalThumbnailPath());
                                myMessage.setJpushMessage(jmessage);
                                //更新消息状态
                                if (jmessage.getStatus().equals(MessageStatus.receive_success)) {
                                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                } else {
                                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                }
                            } else {
                                myMessage = new MyMessage(null, IMessage.MessageType.SEND_IMAGE.ordinal());
                                myMessage.setMediaFilePath(imageContent.getLocalThumbnailPath());
                                myMessage.setJpushMessage(jmessage);
                                //更新消息状态
                                if (jmessage.getStatus().equals(MessageStatus.send_success)) {
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                } else {
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                                }
                            }

                            //插入时间信息
                            if (i == (messageCount < ROWS ? (messageCount - 1) : (ROWS - 1))) {
                                myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                        , "MM-dd HH:mm"));
                            } else {
                                date = new Date(jmessage.getCreateTime());
                                cn.jpush.im.android.api.model.Message previousMessage = jmessages.get(index - 2);
                                if (DateUtils.timeBetween(new Date(previousMessage.getCreateTime()), date, DateUnit.MINUTE) >= 10) {
                                    myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                            , "MM-dd HH:mm"));
                                }
                            }

                            //设置用户信息
                            if (!StringUtils.isEmpty(jmessage.getFromUser().getAvatar())) {
                                headFilePath = jmessage.getFromUser().getAvatarFile().getPath();
                            }
                            myMessage.setUserInfo(new DefaultUser(jmessage.getFromUser().getUserName(), jmessage.getFromUser().getNickname()
                                    , headFilePath));

                            messages.add(myMessage);
                            break;
                        case voice:
                            VoiceContent voiceContent = (VoiceContent) jmessage.getContent();
                            if (jmessage.getDirect().equals(MessageDirect.receive)) {
                                myMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_VOICE.ordinal());
                                // Voice rows carry the local audio path and the duration reported
                                // by the SDK.
                                myMessage.setMediaFilePath(voiceContent.getLocalPath());
                                myMessage.setDuration(voiceContent.getDuration());
                                //更新消息状态
                                if (jmessage.getStatus().equals(MessageStatus.receive_success)) {
                                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                } else {
                                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                }
                            } else {
                                myMessage = new MyMessage(null, IMessage.MessageType.SEND_VOICE.ordinal());
                                myMessage.setMediaFilePath(voiceContent.getLocalPath());
                                myMessage.setDuration(voiceContent.getDuration());
                                //更新消息状态
                                if (jmessage.getStatus().equals(MessageStatus.send_success)) {
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                } else {
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                                }
                            }

                            //插入时间信息
                            if (i == (messageCount < ROWS ? (messageCount - 1) : (ROWS - 1))) {
                                myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                        , "MM-dd HH:mm"));
                            } else {
                                date = new Date(jmessage.getCreateTime());
                                cn.jpush.im.android.api.model.Message previousMessage = jmessages.get(index - 2);
                                if (DateUtils.timeBetween(new Date(previousMessage.getCreateTime()), date, DateUnit.MINUTE) >= 10) {
                                    myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                            , "MM-dd HH:mm"));
                                }
                            }

                            //设置用户信息
                            if (!StringUtils.isEmpty(jmessage.getFromUser().getAvatar())) {
                                headFilePath = jmessage.getFromUser().getAvatarFile().getPath();
                            }
                            myMessage.setUserInfo(new DefaultUser(jmessage.getFromUser().getUserName(), jmessage.getFromUser().getNickname()
                                    , headFilePath));

                            messages.add(myMessage);
                            break;
                    }
                }

                //逆序，消息插入尾部使用下面方法
                if (messages.size() - 1 >= 0) {
                    // The newest row is taken off the batch so it is added exactly once, through
                    // addToStart with true as newly arriving rows are, while the older rows go in
                    // through addToEndChronologically.
                    final MyMessage bottomMessage = messages.get(messages.size() - 1);
                    messages.remove(messages.size() - 1);

                    // Adapter calls are made on the UI thread; the worker thread has finished with
                    // the list before this runnable is posted.
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addToEndChronologically(messages);
                            adapter.addToStart(bottomMessage, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * xUtils binds this to clicks on rl_title_back during injection; the title's back area closes
     * the screen.
     */
    @Event({R.id.rl_title_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    @Override
    public void onMessageClick(IMessage message) {
        MyMessage myMessage = (MyMessage) message;

        if (message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()) {
            if (!message.getMessageStatus().equals(IMessage.MessageStatus.SEND_SUCCEED)) {
                message.getMessageStatus().equals(IMessage.MessageStatus.RECEIVE_SUCCEED);
            }
        }
    }

    /**
     * Collects a file path for the clicked sender's avatar. For the DEFAULT_HEAD placeholder the
     * default_image drawable is first written to a file with ImageUtil.BitmapToFile, so the list
     * holds a real path in both cases.
     */
    @Override
    public void onAvatarClick(IMessage message) {
        List<String> urlList = new ArrayList<>();

        if (message.getFromUser().getAvatarFilePath().equals(DEFAULT_HEAD)) {//默认图片
            Bitmap bitmap = ((BitmapDrawable) ResourceManagerUtil.getDrawable(R.drawable.default_image)).getBitmap();
            urlList.add(ImageUtil.BitmapToFile(bitmap, ApplicationUtils.getContext()).getPath());
        } else { //设置的图片
            urlList.add(message.getFromUser().getAvatarFilePath());
        }
    }

    /**
     * Loads pictures for the message list: the DEFAULT_HEAD placeholder maps to the bundled
     * default_image drawable, and any other path is bound to the view by the xUtils image loader.
     * Video covers are left unset.
     */
    private class ChatHeadLoader implements ImageLoader {

        @Override
        public void loadAvatarImage(ImageView imageView, String path) {
            if (path.equals(DEFAULT_HEAD)) {
                imageView.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
            } else {
                x.image().bind(imageView, path);
            }
        }

        @Override
        public void loadImage(final ImageView imageView, String path) {
            // Image rows carry the SDK thumbnail path for history and received images, or the
            // picked file's path for images sent from this screen.
            if (path.equals(DEFAULT_HEAD)) {
                imageView.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
            } else {
                x.image().bind(imageView, path);
            }
        }

        @Override
        public void loadVideo(ImageView imageCover, String uri) {
        }
    }

    /**
     * Loads the next older page synchronously on the UI thread and adds it on the older side of
     * the rows already shown.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // The refresh indicator is closed after a fixed second, independent of how long the
        // loading below takes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sf_load.finishRefresh();
            }
        }, 1000);

        page++;
        // Example with historyCount 40: page 2 gives 25 and reads positions 10..24; page 3 gives
        // 10, fewer than ROWS, so it reads 0..9; page 4 gives -5, the loop does not run and an
        // empty list is added.
        int messageCount = historyCount - ((page - 1) * ROWS);
        List<Message> jmessages = conversation.getAllMessage();
        List<MyMessage> loadMessage = new ArrayList<>();

        for (int i = messageCount < ROWS ? (messageCount - 1) : (ROWS - 1); i >= 0; i--) {
            int index = messageCount - i;
            MyMessage myMessage = null;
            Message jmessage = jmessages.get(index - 1);
            String imagePath = DEFAULT_HEAD;
            // Reads the same message as jmessage; as in initMessages, content types other than
            // text, image and voice are skipped.
            switch (jmessages.get((messageCount - i) - 1).getContentType()) {
                case text:
                    //构造消息
                    TextContent textContent = (TextContent) jmessage.getContent();
                    // Same status mapping as in initMessages: only receive_success or send_success
                    // counts as succeeded.
                    if (jmessage.getDirect().equals(MessageDirect.receive)) {
                        myMessage = new MyMessage(textContent.getText(), IMessage.MessageType.RECEIVE_TEXT.ordinal());
                        //更新消息状态
                        if (jmessage.getStatus().equals(MessageStatus.receive_success)) {
                            myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                        } else {
                            myMessage.setStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                        }
                    } else {
                        myMessage = new MyMessage(textContent.getText(), IMessage.MessageType.SEND_TEXT.ordinal());
                        //更新消息状态
                        if (jmessage.getStatus().equals(MessageStatus.send_success)) {
                            myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        } else {
                            myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                        }
                    }

                    //插入时间信息
                    if (i == (messageCount < ROWS ? (messageCount - 1) : (ROWS - 1))) {
                        myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                , "MM-dd HH:mm"));
                    } else {
                        Date date = new Date(jmessage.getCreateTime());
                        // Non-first iterations have index of at least 2, so index - 2 stays within
                        // the list.
                        Message previousMessage = jmessages.get(index - 2);
                        if (DateUtils.timeBetween(new Date(previousMessage.getCreateTime()), date, DateUnit.MINUTE) >= 10) {
                            myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                    , "MM-dd HH:mm"));
                        }
                    }

                    //设置用户信息
                    if (!StringUtils.isEmpty(jmessage.getFromUser().getAvatar())) {
                        imagePath = jmessage.getFromUser().getAvatarFile().getPath();
                    }
                    myMessage.setUserInfo(new DefaultUser(jmessage.getFromUser().getUserName(), jmessage.getFromUser().getNickname(), imagePath));

                    loadMessage.add(myMessage);
                    break;
                case image:
                    //构造消息
                    ImageContent imageContent = (ImageContent) jmessage.getContent();
                    if (jmessage.getDirect().equals(MessageDirect.receive)) {
                        myMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                        // History image rows show the SDK thumbnail, not the full image.
                        myMessage.setMediaFilePath(imageContent.getLocalThumbnailPath());
                        myMessage.setJpushMessage(jmessage);
                        //更新消息状态
                        if (jmessage.getStatus().equals(MessageStatus.receive_success)) {
                            myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                        } else {
                            myMessage.setStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                        }
                    } else {
                        myMessage = new MyMessage(null, IMessage.MessageType.SEND_IMAGE.ordinal());
                        myMessage.setMediaFilePath(imageContent.getLocalThumbnailPath());
                        myMessage.setJpushMessage(jmessage);
                        //更新消息状态
                        if (jmessage.getStatus().equals(MessageStatus.send_success)) {
                            myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        } else {
                            myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                        }
                    }

                    //插入时间信息
                    if (i == (messageCount < ROWS ? (messageCount - 1) : (ROWS - 1))) {
                        myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                , "MM-dd HH:mm"));
                    } else {
                        Date date = new Date(jmessage.getCreateTime());
                        Message previousMessage = jmessages.get(index - 2);
                        if (DateUtils.timeBetween(new Date(previousMessage.getCreateTime()), date, DateUnit.MINUTE) >= 10) {
                            myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                    , "MM-dd HH:mm"));
                        }
                    }

                    //设置用户信息
                    if (!StringUtils.isEmpty(jmessage.getFromUser().getAvatar())) {
                        imagePath = jmessage.getFromUser().getAvatarFile().getPath();
                    }
                    myMessage.setUserInfo(new DefaultUser(jmessage.getFromUser().getUserName(), jmessage.getFromUser().getNickname()
                            , imagePath));

                    loadMessage.add(myMessage);
                    break;
                case voice:
                    //构造消息
                    VoiceContent voiceContent = (VoiceContent) jmessage.getContent();
                    if (jmessage.getDirect().equals(MessageDirect.receive)) {
                        myMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_VOICE.ordinal());
                        // Voice rows keep the local audio path and its duration.
                        myMessage.setMediaFilePath(voiceContent.getLocalPath());
                        myMessage.setDuration(voiceContent.getDuration());
                        //更新消息状态
                        if (jmessage.getStatus().equals(MessageStatus.receive_success)) {
                            myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                        } else {
                            myMessage.setStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                        }
                    } else {
                        myMessage = new MyMessage(null, IMessage.MessageType.SEND_VOICE.ordinal());
                        myMessage.setMediaFilePath(voiceContent.getLocalPath());
                        myMessage.setDuration(voiceContent.getDuration());
                        //更新消息状态
                        if (jmessage.getStatus().equals(MessageStatus.send_success)) {
                            myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        } else {
                            myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                        }
                    }

                    //插入时间信息
                    if (i == (messageCount < ROWS ? (messageCount - 1) : (ROWS - 1))) {
                        myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                , "MM-dd HH:mm"));
                    } else {
                        Date date = new Date(jmessage.getCreateTime());
                        Message previousMessage = jmessages.get(index - 2);
                        if (DateUtils.timeBetween(new Date(previousMessage.getCreateTime()), date, DateUnit.MINUTE) >= 10) {
                            myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                                    , "MM-dd HH:mm"));
                        }
                    }

                    //设置用户信息
                    if (!StringUtils.isEmpty(jmessage.getFromUser().getAvatar())) {
                        imagePath = jmessage.getFromUser().getAvatarFile().getPath();
                    }
                    myMessage.setUserInfo(new DefaultUser(jmessage.getFromUser().getUserName(), jmessage.getFromUser().getNickname()
                            , imagePath));

                    loadMessage.add(myMessage);
                    break;
            }
        }
        // Rows are handed over oldest first, the same order initMessages uses for its batch.
        adapter.addToEndChronologically(loadMessage);
    }

    //接收消息事件
    public void onEventMainThread(MessageEvent event) {
        // Called on the main thread for the receiver registered in onCreate, also when no
        // conversation could be created. The row is built from the event's message, only when it
        // comes from this chat's user, and its status is always set to succeeded.
        cn.jpush.im.android.api.model.Message jmessage = event.getMessage();
        // The null test must come first, since the second test reads the conversation's target
        // info.
        if (conversation == null
                || !jmessage.getFromUser().getUserName().equals(((UserInfo) conversation.getTargetInfo()).getUserName())) {
            return;
        }
        MyMessage myMessage = null;
        //消息内容
        switch (jmessage.getContentType()) {
            case text:
                TextContent textContent;
                if (jmessage.getDirect().equals(MessageDirect.receive)) {
                    textContent = (TextContent) jmessage.getContent();
                    myMessage = new MyMessage(textContent.getText(), IMessage.MessageType.RECEIVE_TEXT.ordinal());
                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                } else {
                    textContent = (TextContent) jmessage.getContent();
                    myMessage = new MyMessage(textContent.getText(), IMessage.MessageType.SEND_TEXT.ordinal());
                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                }
                break;
            case image:
                ImageContent imageContent;
                if (jmessage.getDirect().equals(MessageDirect.receive)) {
                    imageContent = (ImageContent) jmessage.getContent();
                    myMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                    myMessage.setMediaFilePath(imageContent.getLocalThumbnailPath());
                    myMessage.setJpushMessage(jmessage);
                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                } else {
                    imageContent = (ImageContent) jmessage.getContent();
                    myMessage = new MyMessage(null, IMessage.MessageType.SEND_IMAGE.ordinal());
                    myMessage.setMediaFilePath(imageContent.getLocalThumbnailPath());
                    myMessage.setJpushMessage(jmessage);
                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                }
                break;
            case voice:
                VoiceContent voiceContent;
                if (jmessage.getDirect().equals(MessageDirect.receive)) {
                    voiceContent = (VoiceContent) jmessage.getContent();
                    myMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_VOICE.ordinal());
                    myMessage.setMediaFilePath(voiceContent.getLocalPath());
                    myMessage.setDuration(voiceContent.getDuration());
                    myMessage.setStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                } else {
                    voiceContent = (VoiceContent) jmessage.getContent();
                    myMessage = new MyMessage(null, IMessage.MessageType.SEND_VOICE.ordinal());
                    myMessage.setMediaFilePath(voiceContent.getLocalPath());
                    myMessage.setDuration(voiceContent.getDuration());
                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                }
                break;
            default:
                // Other content types get no row, as in the history.
                return;
        }

        //消息列表时间显示
        int index = conversation.getAllMessage().size() - 2;
        // The conversation's second-to-last stored message is taken as the one before the new
        // message. With fewer than two stored messages index is negative and no label is set; a
        // gap of 12 minutes gives a label, 9 minutes does not.
        if (index >= 0 && DateUtils.timeBetween(new Date(conversation.getAllMessage().get(index).getCreateTime())
                , new Date(jmessage.getCreateTime()), DateUnit.MINUTE) >= 10) {
            myMessage.setTimeString(DateUtils.dateToString(new Date(jmessage.getCreateTime())
                    , "MM-dd HH:mm"));
        }

        //设置用户信息
        String imagePath = DEFAULT_HEAD;
        // Sender info follows the same rule as the history rows: no avatar means the DEFAULT_HEAD
        // placeholder.
        if (!StringUtils.isEmpty(jmessage.getFromUser().getAvatar())) {
            imagePath = jmessage.getFromUser().getAvatarFile().getPath();
        }
        myMessage.setUserInfo(new DefaultUser(jmessage.getFromUser().getUserName(), jmessage.getFromUser().getNickname(), imagePath));

        // The new row goes straight to the adapter at the newest end; the messages field is not
        // updated.
        adapter.addToStart(myMessage, true);

        // The conversation is on screen, so its unread counter is cleared before the CHAT_INIT
        // broadcast is sent.
        conversation.setUnReadMessageCnt(0);

        //发送会话更新广播
        sendBroadcast(new Intent("com.bellerel.fastorder.CHAT_INIT"));
    }

    /**
     * Whitespace-only or empty input sends nothing; true is returned in both cases.
     */
    @Override
    public boolean onSendTextMessage(CharSequence input) {
        if (!StringUtils.isBlank(input.toString())) { //判断是否为空白消息
            // Read before createSendMessage, so the 10-minute test compares the new message with
            // the one that preceded it rather than with itself.
            final cn.jpush.im.android.api.model.Message latestMessage = conversation.getLatestMessage();
            final cn.jpush.im.android.api.model.Message message = conversation.createSendMessage(new TextContent(input.toString()));

            TextContent content = (TextContent) message.getContent();
            final MyMessage myMessage = new MyMessage(content.getText(), IMessage.MessageType.SEND_TEXT.ordinal());

            //消息列表时间显示
            if (latestMessage != null && DateUtils.timeBetween(new Date(latestMessage.getCreateTime())
                    , new Date(message.getCreateTime()), DateUnit.MINUTE) >= 10) {
                myMessage.setTimeString(DateUtils.dateToString(new Date(message.getCreateTime())
                        , "MM-dd HH:mm"));
            }

            //设置用户信息
            String imagePath = DEFAULT_HEAD;
            if (!StringUtils.isEmpty(message.getFromUser().getAvatar())) {
                imagePath = message.getFromUser().getAvatarFile().getPath();
            }
            myMessage.setUserInfo(new DefaultUser(message.getFromUser().getUserName(), message.getFromUser().getNickname(), imagePath));

            // The row shows as going until the send callback sets SEND_SUCCEED or SEND_FAILED on
            // this same MyMessage object and asks the adapter to redraw it.
            myMessage.setStatus(IMessage.MessageStatus.SEND_GOING);
            adapter.addToStart(myMessage, true);

            //发送结果
            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    if (responseCode == 0) {
                        myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        adapter.updateMessage(myMessage);

                        //发送会话更新广播
                        sendBroadcast(new Intent("com.bellerel.fastorder.CHAT_INIT"));
                    } else {
                        myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                        adapter.updateMessage(myMessage);
                    }
                }
            });
            // The callback is attached before sendMessage is called, so it is in place whenever
            // the result comes back.
            JMessageClient.sendMessage(message);
        }
        return true;
    }

    /**
     * Sends each item whose type code is 0 as its own image message. The size test counts the
     * whole list, not only those items: with four items no image is sent and each qualifying item
     * shows the limit toast, while with three or fewer each image goes through the same going,
     * succeeded or failed cycle as text.
     */
    @Override
    public void onSendFiles(List<FileItem> list) {
        for (FileItem fileItem : list) {//图片
            if (fileItem.getType().getCode() == 0) {
                if (list.size() <= MAX_SEND_IMAGE) {
                    // Taken before the new message is created, as in onSendTextMessage, so the
                    // time label compares with the message before it.
                    final cn.jpush.im.android.api.model.Message latestMessage = conversation.getLatestMessage();
                    cn.jpush.im.android.api.model.Message message = null;
                    try {
                        // ImageContent throws FileNotFoundException for a missing file; that item
                        // then gets only a toast, no row, and the loop goes on with the rest.
                        message = conversation.createSendMessage(new ImageContent(new File(fileItem.getFilePath())));
                        final MyMessage myMessage = new MyMessage(null, IMessage.MessageType.SEND_IMAGE.ordinal());
                        // The row displays the picked file itself, while history rows use the SDK
                        // thumbnail path.
                        myMessage.setMediaFilePath(fileItem.getFilePath());
                        myMessage.setJpushMessage(message);

                        //消息列表时间显示
                        if (latestMessage != null && DateUtils.timeBetween(new Date(latestMessage.getCreateTime())
                                , new Date(message.getCreateTime()), DateUnit.MINUTE) >= 10) {
                            myMessage.setTimeString(DateUtils.dateToString(new Date(message.getCreateTime())
                                    , "MM-dd HH:mm"));
                        }

                        //设置用户信息
                        String imagePath = DEFAULT_HEAD;
                        if (!StringUtils.isEmpty(message.getFromUser().getAvatar())) {
                            imagePath = message.getFromUser().getAvatarFile().getPath();
                        }
                        myMessage.setUserInfo(new DefaultUser(message.getFromUser().getUserName(), message.getFromUser().getNickname(), imagePath));

                        myMessage.setStatus(IMessage.MessageStatus.SEND_GOING);
                        adapter.addToStart(myMessage, true);

                        //发送结果
                        message.setOnSendCompleteCallback(new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                if (responseCode == 0) {
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                    adapter.updateMessage(myMessage);

                                    //发送会话更新广播
                                    sendBroadcast(new Intent("com.bellerel.fastorder.CHAT_INIT"));
                                } else {
                                    myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                                    adapter.updateMessage(myMessage);
                                }
                            }
                        });
                        JMessageClient.sendMessage(message);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "包含找不到路径的文件", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "最多同时发送" + MAX_SEND_IMAGE + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only chooses where the recording will be written; nothing is sent until onFinishRecord.
     */
    @Override
    public void onStartRecord() {
        //构造保存路径
        String path = ApplicationUtils.getContext().getFilesDir().getAbsolutePath() + "/voice";
        // Files go under "voice" in the app's files directory. Each is named by the current time
        // to the millisecond plus "voice", so every recording gets a file of its own.
        bt_record_voice.setVoiceFilePath(path, (DateUtils.dateToString(DateUtils.now(), "yyyy-MM-dd HH:mm:ss.SSS") + "voice"));
    }

    /**
     * No row or SDK message exists before onFinishRecord, so nothing here has to be undone.
     */
    @Override
    public void onCancelRecord() {
    }

    /**
     * Sends the finished recording as a voice message through the same going, succeeded or failed
     * cycle as text, with the duration kept on the row for display.
     */
    @Override
    public void onFinishRecord(File file, int duration) {
        final cn.jpush.im.android.api.model.Message latestMessage = conversation.getLatestMessage();
        cn.jpush.im.android.api.model.Message message = null;

        try {
            // VoiceContent throws FileNotFoundException for a missing file; the row is built only
            // after it succeeds, so a missing file ends with a toast and no row.
            message = conversation.createSendMessage(new VoiceContent(file, duration));
            final MyMessage myMessage = new MyMessage(null, IMessage.MessageType.SEND_VOICE.ordinal());
            myMessage.setMediaFilePath(file.getPath());
            myMessage.setDuration(duration);

            //消息列表时间显示
            if (latestMessage != null && DateUtils.timeBetween(new Date(latestMessage.getCreateTime())
                    , new Date(message.getCreateTime()), DateUnit.MINUTE) >= 10) {
                myMessage.setTimeString(DateUtils.dateToString(new Date(message.getCreateTime())
                        , "MM-dd HH:mm"));
            }

            //设置用户信息
            String imagePath = DEFAULT_HEAD;
            if (!StringUtils.isEmpty(message.getFromUser().getAvatar())) {
                imagePath = message.getFromUser().getAvatarFile().getPath();
            }
            myMessage.setUserInfo(new DefaultUser(message.getFromUser().getUserName(), message.getFromUser().getNickname(), imagePath));

            myMessage.setStatus(IMessage.MessageStatus.SEND_GOING);
            // The row is added as going before the send starts, so the user sees it immediately.
            adapter.addToStart(myMessage, true);

            //发送结果
            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    if (responseCode == 0) {
                        myMessage.setStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        adapter.updateMessage(myMessage);

                        //发送会话更新广播
                        sendBroadcast(new Intent("com.bellerel.fastorder.CHAT_INIT"));
                    } else {
                        myMessage.setStatus(IMessage.MessageStatus.SEND_FAILED);
                        adapter.updateMessage(myMessage);
                    }
                }
            });
            JMessageClient.sendMessage(message);
        } catch (FileNotFoundException e) {
            Toast.makeText(getApplicationContext(), "未找到语音文件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The layout listener lets onLayoutChange react to the keyboard and the input menu while the
     * screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //监听窗口变化
        rl_chat.addOnLayoutChangeListener(this);
    }

    /**
     * When the text field gains focus, scrolls to position 0, the newest row, half a second later,
     * after the layout has had time to change.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.getLayoutManager().scrollToPosition(0);
                }
            }, 500);
        }
    }

    /**
     * Back first closes an open input menu and finishes the screen only when no menu is showing;
     * in both cases the key press is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (chat_input.getMenuState() == View.VISIBLE) {
                chat_input.dismissMenuLayout();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scrolls to the newest row whenever the input menu is visible, or when the root's bottom edge
     * moved up by more than keyHeight. With keyHeight 640, a bottom going from 1800 to 1000 (800
     * pixels) counts as the keyboard opening, while a 300-pixel change does not; a zero bottom,
     * old or new, is ignored.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom
            , int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (chat_input.getMenuState() == View.VISIBLE) {//菜单展开
            adapter.getLayoutManager().scrollToPosition(0);
        }
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {//软键盘弹起
            adapter.getLayoutManager().scrollToPosition(0);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {//软键盘收回

        }
    }

    /**
     * Always returns true; no permission is asked for here.
     */
    @Override
    public boolean switchToMicrophoneMode() {
        return true;
    }

    /**
     * Asks for the storage permission group; granting does nothing further here, a denial shows a
     * toast, and true is returned before the user has answered.
     */
    @Override
    public boolean switchToGalleryMode() {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(permissions -> {

                })
                .onDenied(permissions -> {
                    Toast.makeText(ApplicationUtils.getContext(), "未获取到文件权限，无法发送图片", Toast.LENGTH_LONG).show();
                })
                .start();
        return true;
    }

    /**
     * Shows a not-available toast and returns false, the only mode switch here that does.
     */
    @Override
    public boolean switchToCameraMode() {
        Toast.makeText(getApplicationContext(), "功能暂未开放", Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public boolean switchToEmojiMode() {
        return true;
    }

    @Override
    public void onPreviewSend() {
    }

    @Override
    public void onPreviewCancel() {
    }

    /**
     * Starts this screen for one user; the username extra is the value initView passes to
     * createSingleConversation.
     */
    public static void actionStart(Context context, String username) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Undoes onCreate and initView: shutdown lets an unfinished history load run to its end but
     * accepts no new tasks, then the event receiver is removed and the current conversation is
     * left.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
        JMessageClient.unRegisterEventReceiver(this);
        JMessageClient.exitConversation();
    }
}
