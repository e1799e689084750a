/*
 * Drives the chat screens through the IM client library. Helpers sign in as another IM user to
 * send to the app's user or to read back what it sent, then sign the app's user back in, so each
 * helper ends with that user signed in. The tests follow a message to the conversation list, its
 * row and the tab badge, then into ChatActivity or, for the sender bellerel, SystemMsgActivity.
 * The Pictures provider is registered under the MediaStore authority so the chat input's gallery
 * lists the files putPicture writes. Most tests use sender names of their own because
 * conversations outlive each test.
 */
package com.bellerel.fastorder.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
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
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.record.RecordVoiceButton;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/** Chat runs on the in-process IM service, whose users and conversations last for the whole test JVM. */
public class ChatTest extends AppTestBase {

    /** The IM user the app signs in as for 13800000001: its customer id and salt. */
    static final String ME = "1";
    /**
     * Passed as the IM password each time a helper signs the app's user back in after acting as
     * another user.
     */
    static final String MY_SALT = "5f3a9c1e";

    /** Logs in (the app signs in to IM) and reads what earlier tests left unread. */
    static MainActivity logInToChat() throws InterruptedException {
        MainActivity main = logIn("13800000001", "123456");
        idle();
        // Unread counts stay in the shared IM service between tests; resetting them to 0 keeps the
        // tv_num and badge assertions counting only this test's messages.
        for (Conversation conversation : JMessageClient.getConversationList()) {
            conversation.setUnReadMessageCnt(0);
        }
        return main;
    }

    /** Another IM user sends text to the app's user, as from another phone. */
    static void receive(String from, String text) {
        // The callback is null, so registering a sender that already exists from an earlier test
        // goes unchecked; sentTo logs in with the same password.
        JMessageClient.register(from, "secret", null);
        JMessageClient.login(from, "secret", null);
        // The message is built while signed in as the sender, so it carries that sender; the app's
        // user is signed back in before the send, so the app receives it while signed in as
        // itself.
        Message message = Conversation.createSingleConversation(ME).createSendMessage(new TextContent(text));
        JMessageClient.login(ME, MY_SALT, null);
        JMessageClient.sendMessage(message);
        // Runs the main looper so the app's handling of the new message updates lists and badge
        // before the caller asserts.
        idle();
    }

    /** What the other user's conversation with the app's user holds. */
    static List<Message> sentTo(String friend) {
        // The friend's single conversation with ME holds both directions: in
        // chatSendsTextImageAndVoice, index 0 is the friend's own 在吗 and indexes 1 to 4 are what
        // the app sent.
        JMessageClient.login(friend, "secret", null);
        List<Message> messages = Conversation.createSingleConversation(ME).getAllMessage();
        // Signs the app's user back in before returning, as receive does.
        JMessageClient.login(ME, MY_SALT, null);
        idle();
        return messages;
    }

    /**
     * Page 2 of the main pager is the chat tab, the same index that badge reads from the tab
     * strip.
     */
    static RecyclerView openChatTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(2);
        idle();
        return main.findViewById(R.id.rv_chat_message);
    }

    /** The number on the chat tab, or null when it shows none. */
    static String badge(MainActivity main) {
        // Child 1 of the tab is the count view; when it is hidden, null is returned rather than
        // its leftover text.
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(2);
        TextView dot = (TextView) tab.getChildAt(1);
        return dot.getVisibility() == View.VISIBLE ? dot.getText().toString() : null;
    }

    static String text(RecyclerView list, int position, int id) {
        // The position must be bound, or findViewHolderForAdapterPosition returns null and this
        // throws NullPointerException, so callers wait or scroll first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shows(RecyclerView list, int position, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches a case-insensitive substring of a view's text or content
        // description, so shows is true when any view in the row contains the text.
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
        // The row's tv_num and the tab badge both count unread messages: one so far.
        assertEquals("1", text(conversations, 0, R.id.tv_num));
        assertEquals("1", badge(main));

        // The list is already open, so the second message must update the same row in place and
        // raise both counts to 2.
        receive("wc-h1-friend", "七点食堂见");
        assertEquals("七点食堂见", text(conversations, 0, R.id.tv_conversation_content));
        assertEquals("2", text(conversations, 0, R.id.tv_num));
        assertEquals("2", badge(main));
    }

    @Test
    public void chatSendsTextImageAndVoice() throws Exception {
        MainActivity main = logInToChat();
        receive("wc-h2-friend", "在吗");
        // Opening the conversation marks it read, so the badge is gone before ChatActivity is
        // followed.
        openChatTab(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(badge(main));
        ChatActivity chat = follow(ChatActivity.class);
        RecyclerView messages = chat.findViewById(R.id.msg_list);
        // Waits for the conversation's history to load: the friend's one message.
        idleUntil(() -> messages.getAdapter().getItemCount() == 1);
        assertTrue(shows(messages, 0, "在吗"));

        ChatInputView input = chat.findViewById(R.id.chat_input);
        input.getInputView().setText("在的，有事吗");
        clickText(input, "发送");
        // The message list puts the newest message at adapter position 0, so the sent text is
        // checked there.
        assertTrue(shows(messages, 0, "在的，有事吗"));

        // Registers Pictures under the MediaStore authority, so the gallery panel's queries and
        // putPicture's inserts both reach it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        putPicture(chat, "wc-photo-1.png");
        putPicture(chat, "wc-photo-2.png");
        clickText(input, "图片");
        tick(input, "wc-photo-1.png");
        tick(input, "wc-photo-2.png");
        clickText(input, "发送");
        // 4 items: the received message, the sent text and one message for each of the two ticked
        // pictures.
        assertEquals(4, messages.getAdapter().getItemCount());

        RecordVoiceButton record = chat.findViewById(R.id.aurora_rvb_recordvoice_record);
        // The button is held while the main looper's clock moves 3 seconds, which makes a voice
        // message shown at position 0 as [语音] 3".
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        idle();
        assertEquals(5, messages.getAdapter().getItemCount());
        assertTrue(shows(messages, 0, "[语音] 3\""));

        // With four pictures in the store, ticking all four goes over the limit of three: the send
        // is refused with a toast and the count stays at 5.
        putPicture(chat, "wc-photo-3.png");
        putPicture(chat, "wc-photo-4.png");
        clickText(input, "图片");
        for (int i = 1; i <= 4; i++) {
            tick(input, "wc-photo-" + i + ".png");
        }
        clickText(input, "发送");
        assertEquals("最多同时发送3张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(5, messages.getAdapter().getItemCount());

        // Read from the friend's side, the 5 messages are the received 在吗 at index 0 and then what
        // the app sent, in sending order.
        List<Message> got = sentTo("wc-h2-friend");
        assertEquals(5, got.size());
        assertEquals("在的，有事吗", ((TextContent) got.get(1).getContent()).getText());
        assertEquals(ContentType.image, got.get(2).getContentType());
        assertEquals(ContentType.image, got.get(3).getContentType());
        assertEquals(ContentType.voice, got.get(4).getContentType());
    }

    /** Writes a small picture into the app's files and puts its path into MediaStore, as the camera app would. */
    private static void putPicture(ChatActivity chat, String name) throws Exception {
        // An 8x8 PNG is enough for a readable image; its file name is also the text tick searches
        // for in the gallery panel.
        File photo = new File(chat.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        // Only the DATA column is set; Pictures returns null for any other column a query asks
        // for.
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Ticks the picture of this name in the chat input's gallery panel. */
    private static void tick(View input, String name) {
        ArrayList<View> found = new ArrayList<>();
        // The name must match exactly one view in the panel, or the assertion fails before
        // anything is clicked.
        input.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("pictures named " + name, 1, found.size());
        found.get(0).performClick();
    }

    /** The device's picture store: the rows that insert is given, read back with the asked columns. */
    public static class Pictures extends ContentProvider {
        /**
         * Rows in insert order, shared by insert and query; nothing removes from this list.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are exactly the projection; selection, arguments and sort order
            // are ignored, so every row comes back in insert order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row does not hold reads as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the 1-based row count: the first insert gets id 1, the second id 2.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static MotionEvent touch(int action) {
        // Both times are the current uptime, so the gap between a down and an up event is however
        // far the looper was advanced between the two calls.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, 1, 0);
    }

    @Test
    public void longPressDeletesConversation() throws Exception {
        MainActivity main = logInToChat();
        receive("wc-h3-friend", "帮我带份饭");
        RecyclerView conversations = openChatTab(main);
        assertEquals("1", badge(main));
        // A long press opens a popup instead of deleting at once.
        conversations.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Clicking 删除聊天 must both dismiss the popup and drop the row.
        clickText(popup.getContentView(), "删除聊天");

        assertFalse(popup.isShowing());
        // Checks every remaining row; the deleted friend's name must appear in none.
        for (int i = 0; i < conversations.getAdapter().getItemCount(); i++) {
            assertFalse("wc-h3-friend".equals(text(conversations, i, R.id.tv_conversation_name)));
        }
        // The deleted conversation held the only unread message, so the tab shows no count.
        assertNull(badge(main));
    }

    @Test
    public void systemMessagesOpenTheirOwnScreen() throws Exception {
        MainActivity main = logInToChat();
        // Messages from bellerel are system messages: tapping their conversation follows
        // SystemMsgActivity, not ChatActivity.
        receive("bellerel", "您的订单已送达");
        openChatTab(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        SystemMsgActivity system = follow(SystemMsgActivity.class);
        RecyclerView list = system.findViewById(R.id.rv_system_msg);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("您的订单已送达", text(list, 0, R.id.tv_msg_content));

        // While this screen is open, a new system message is appended at position 1, after the
        // older one, unlike the chat list's newest-first order.
        receive("bellerel", "提现已到账");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("提现已到账", text(list, 1, R.id.tv_msg_content));
        // A system message received while its screen is open leaves no unread count on the tab.
        assertNull(badge(main));
    }

    /** Another IM user sends a picture to the app's user. */
    private static void receivePicture(String from) throws Exception {
        // The file name is fixed, so each call overwrites the same picture.
        File picture = new File(app().getFilesDir(), "wc-sent.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Unlike receive, no register call is made: the sender must already exist, as bellerel
        // does after the receive calls before it.
        JMessageClient.login(from, "secret", null);
        Message message = Conversation.createSingleConversation(ME).createSendMessage(new ImageContent(picture));
        JMessageClient.login(ME, MY_SALT, null);
        JMessageClient.sendMessage(message);
        idle();
    }

    @Test
    public void chatShowsOnlyItsOwnMessagesAndEachOlderOneOnce() throws Exception {
        logInToChat();
        // 16 messages, one more than the chat screen's first load of 15.
        for (int i = 1; i <= 16; i++) {
            receive("wc-h5-friend", "消息" + i);
        }
        ChatActivity chat = open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("username", "wc-h5-friend"));
        RecyclerView messages = chat.findViewById(R.id.msg_list);
        idleUntil(() -> messages.getAdapter().getItemCount() == 15);

        // A message in another conversation must not reach this screen.
        receive("wc-h5-other", "别的会话");
        assertEquals(15, messages.getAdapter().getItemCount());

        RecordVoiceButton record = chat.findViewById(R.id.aurora_rvb_recordvoice_record);
        // Two 1-second recordings in a row; the check after sentTo makes sure the second did not
        // reuse the first one's file path.
        for (int i = 0; i < 2; i++) {
            record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
            idle();
        }
        // The 15 loaded messages plus the 2 voice messages; the oldest received message is not
        // loaded yet.
        assertEquals(17, messages.getAdapter().getItemCount());
        // The friend's conversation holds 18 messages: the 16 received, at indexes 0 to 15, then
        // the two recordings, at 16 and 17.
        List<Message> got = sentTo("wc-h5-friend");
        assertNotEquals(((VoiceContent) got.get(16).getContent()).getLocalPath(),
                ((VoiceContent) got.get(17).getContent()).getLocalPath());

        // Position 16 is the oldest row shown, since the newest sits at 0; waiting until no upward
        // scroll remains puts the list at its top before the pull.
        messages.scrollToPosition(16);
        idleUntil(() -> !messages.canScrollVertically(-1));
        pullDown(chat.findViewById(R.id.sf_load));
        // The pull adds only 消息1: 17 + 1 = 18, the whole conversation, so no loaded message comes
        // back twice.
        assertEquals(18, messages.getAdapter().getItemCount());

        // A username with no conversation shows the 会话错误 dialog.
        open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("username", "wc-h5-nobody"));
        sweetDialog("会话错误");
        // No assertion follows: the test only requires that a message arriving after this error
        // raises no exception.
        receive("wc-h5-friend", "还在吗");
    }

    @Test
    public void systemMessagesShowOnlyTheirTextsInOrder() throws Exception {
        logInToChat();
        JMessageClient.deleteSingleConversation("bellerel"); // starts a conversation of its own
        // 16 notices, so the first load of 15 leaves 通知1 for the pull.
        for (int i = 1; i <= 16; i++) {
            receive("bellerel", "通知" + i);
        }
        SystemMsgActivity system = open(SystemMsgActivity.class, new Intent(app(), SystemMsgActivity.class));
        RecyclerView list = system.findViewById(R.id.rv_system_msg);
        idleUntil(() -> list.getAdapter().getItemCount() == 15);

        // A picture, a 17th notice and another user's message arrive; only the text notice is
        // added, giving 16 rows.
        receivePicture("bellerel");
        receive("bellerel", "通知17");
        receive("wc-h6-friend", "别的会话");
        assertEquals(16, list.getAdapter().getItemCount());

        // The system list keeps the oldest message at the top, so position 0 is where the pull
        // loads older ones.
        list.scrollToPosition(0);
        idleUntil(() -> !list.canScrollVertically(-1));
        pullDown(system.findViewById(R.id.sf_load));
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= 17; i++) {
            texts.add("通知" + i);
        }
        // The rows must be exactly 通知1 to 通知17 in order: the picture is skipped and 通知1 appears
        // once.
        assertEquals(texts, rows(list, R.id.tv_msg_content));
        // Removed again so the bellerel conversation does not carry into later tests on the shared
        // service.
        JMessageClient.deleteSingleConversation("bellerel");
    }
}
