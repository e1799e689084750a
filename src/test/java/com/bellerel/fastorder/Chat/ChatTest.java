package com.bellerel.fastorder.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.ChatActivity;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.SystemMsgActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.record.RecordVoiceButton;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/** Chat runs on the in-process IM service, whose users and conversations last for the whole test JVM. */
public class ChatTest extends AppTestBase {

    /** The IM user the app signs in as for 13800000001: its customer id and salt. */
    static final String ME = "1";
    static final String MY_SALT = "5f3a9c1e";

    /** Logs in (the app signs in to IM) and reads what earlier tests left unread. */
    static MainActivity logInToChat() throws InterruptedException {
        MainActivity main = logIn("13800000001", "123456");
        idle();
        for (Conversation conversation : JMessageClient.getConversationList()) {
            conversation.setUnReadMessageCnt(0);
        }
        return main;
    }

    /** Another IM user sends text to the app's user, as from another phone. */
    static void receive(String from, String text) {
        JMessageClient.register(from, "secret", null);
        JMessageClient.login(from, "secret", null);
        Message message = Conversation.createSingleConversation(ME).createSendMessage(new TextContent(text));
        JMessageClient.login(ME, MY_SALT, null);
        JMessageClient.sendMessage(message);
        idle();
    }

    /** What the other user's conversation with the app's user holds. */
    static List<Message> sentTo(String friend) {
        JMessageClient.login(friend, "secret", null);
        List<Message> messages = Conversation.createSingleConversation(ME).getAllMessage();
        JMessageClient.login(ME, MY_SALT, null);
        idle();
        return messages;
    }

    static RecyclerView openChatTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(2);
        idle();
        return main.findViewById(R.id.rv_chat_message);
    }

    /** The number on the chat tab, or null when it shows none. */
    static String badge(MainActivity main) {
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(2);
        TextView dot = (TextView) tab.getChildAt(1);
        return dot.getVisibility() == View.VISIBLE ? dot.getText().toString() : null;
    }

    static String text(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shows(RecyclerView list, int position, String text) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewHolderForAdapterPosition(position).itemView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void conversationsShowWithUnreadBadge() throws Exception {
        MainActivity main = logInToChat();
        receive("wc-h1-friend", "今晚一起吃饭吗");
        RecyclerView conversations = openChatTab(main);
        assertEquals("wc-h1-friend", text(conversations, 0, R.id.tv_conversation_name));
        assertEquals("今晚一起吃饭吗", text(conversations, 0, R.id.tv_conversation_content));
        assertEquals("1", text(conversations, 0, R.id.tv_num));
        assertEquals("1", badge(main));

        receive("wc-h1-friend", "七点食堂见");
        assertEquals("七点食堂见", text(conversations, 0, R.id.tv_conversation_content));
        assertEquals("2", text(conversations, 0, R.id.tv_num));
        assertEquals("2", badge(main));
    }

    @Test
    public void chatSendsTextImageAndVoice() throws Exception {
        MainActivity main = logInToChat();
        receive("wc-h2-friend", "在吗");
        openChatTab(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(badge(main));
        ChatActivity chat = follow(ChatActivity.class);
        RecyclerView messages = chat.findViewById(R.id.msg_list);
        idleUntil(() -> messages.getAdapter().getItemCount() == 1);
        assertTrue(shows(messages, 0, "在吗"));

        ChatInputView input = chat.findViewById(R.id.chat_input);
        input.getInputView().setText("在的，有事吗");
        clickText(input, "发送");
        assertTrue(shows(messages, 0, "在的，有事吗"));

        File photo = new File(chat.getFilesDir(), "wc-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.onSendFiles(Collections.singletonList(new FileItem(photo.getPath(), FileItem.Type.Image)));
        idle();

        RecordVoiceButton record = chat.findViewById(R.id.aurora_rvb_recordvoice_record);
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        idle();
        assertEquals(4, messages.getAdapter().getItemCount());
        assertTrue(shows(messages, 0, "[语音] 3\""));

        List<Message> got = sentTo("wc-h2-friend");
        assertEquals(4, got.size());
        assertEquals("在的，有事吗", ((TextContent) got.get(1).getContent()).getText());
        assertEquals(ContentType.image, got.get(2).getContentType());
        assertEquals(ContentType.voice, got.get(3).getContentType());
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, 1, 0);
    }

    @Test
    public void longPressDeletesConversation() throws Exception {
        MainActivity main = logInToChat();
        receive("wc-h3-friend", "帮我带份饭");
        RecyclerView conversations = openChatTab(main);
        assertEquals("1", badge(main));
        conversations.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickText(popup.getContentView(), "删除聊天");

        assertFalse(popup.isShowing());
        for (int i = 0; i < conversations.getAdapter().getItemCount(); i++) {
            assertFalse("wc-h3-friend".equals(text(conversations, i, R.id.tv_conversation_name)));
        }
        assertNull(badge(main));
    }

    @Test
    public void systemMessagesOpenTheirOwnScreen() throws Exception {
        MainActivity main = logInToChat();
        receive("bellerel", "您的订单已送达");
        openChatTab(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        SystemMsgActivity system = follow(SystemMsgActivity.class);
        RecyclerView list = system.findViewById(R.id.rv_system_msg);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("您的订单已送达", text(list, 0, R.id.tv_msg_content));

        receive("bellerel", "提现已到账");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("提现已到账", text(list, 1, R.id.tv_msg_content));
        assertNull(badge(main));
    }
}
