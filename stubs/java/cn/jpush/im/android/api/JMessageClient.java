// Stand-in for JMessage's cn.jpush.im.android.api.JMessageClient: an in-process IM and sign-in service kept in memory.
package cn.jpush.im.android.api;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Users, their passwords and their conversations live for the whole process. A message one user
 * sends lands in the other user's conversation as received and unread. Callbacks and message
 * events answer on the main thread.
 */
public class JMessageClient {

    /**
     * These three codes belong to this stub. JMessage's server reports a taken username, an
     * unknown user or a wrong password with its own error codes.
     */
    private static final int USER_EXISTS = 1;
    private static final int USER_NOT_EXISTS = 2;
    private static final int WRONG_PASSWORD = 3;

    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, List<Conversation>> conversations = new HashMap<>();
    private static final List<Object> receivers = new ArrayList<>();
    private static UserInfo myInfo;
    private static Conversation entered;

    public static synchronized void register(String username, String password, BasicCallback callback) {
        if (users.containsKey(username)) {
            answer(callback, USER_EXISTS, "user exists");
            return;
        }
        users.put(username, new UserInfo(username));
        passwords.put(username, password);
        answer(callback, 0, "Success");
    }

    public static synchronized void login(String username, String password, BasicCallback callback) {
        if (!users.containsKey(username)) {
            answer(callback, USER_NOT_EXISTS, "user not exists");
        } else if (!Objects.equals(passwords.get(username), password)) {
            answer(callback, WRONG_PASSWORD, "wrong password");
        } else {
            myInfo = users.get(username);
            answer(callback, 0, "Success");
        }
    }

    /**
     * The signed-in user's conversations, the one with the newest message first; null when nobody
     * is signed in.
     */
    public static synchronized List<Conversation> getConversationList() {
        if (myInfo == null) {
            return null;
        }
        List<Conversation> list = new ArrayList<>(conversationsOf(myInfo));
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(latestTime(b), latestTime(a));
            }
        });
        return list;
    }

    public static synchronized int getAllUnReadMsgCount() {
        int count = 0;
        if (myInfo != null) {
            for (Conversation conversation : conversationsOf(myInfo)) {
                count += conversation.getUnReadMsgCnt();
            }
        }
        return count;
    }

    /**
     * While a conversation is entered, messages that come into it are not counted as unread.
     */
    public static synchronized void enterSingleConversation(String username) {
        entered = find(myInfo, username);
    }

    public static synchronized void exitConversation() {
        entered = null;
    }

    public static synchronized boolean deleteSingleConversation(String username) {
        Conversation conversation = find(myInfo, username);
        return conversation != null && conversationsOf(myInfo).remove(conversation);
    }

    /**
     * The receiver's public onEventMainThread(MessageEvent) is called on the main thread for each
     * message that comes in for the signed-in user.
     */
    public static synchronized void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static synchronized void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /**
     * Delivers a message made by Conversation.createSendMessage to the other user's conversation,
     * then marks it sent and answers its send-complete callback with 0.
     */
    public static void sendMessage(Message message) {
        final UserInfo to = message.sendTo();
        final Message received;
        synchronized (JMessageClient.class) {
            Conversation there = conversationOf(to, message.getFromUser());
            received = there.receive(message);
            if (there != entered) {
                there.setUnReadMessageCnt(there.getUnReadMsgCnt() + 1);
            }
        }
        // Every send answers 0 here, and the message lands at once without any network. In
        // JMessage a send can fail, and the send-complete callback then gets a nonzero code.
        answer(message.markSent(), 0, "Success");
        post(new Runnable() {
            @Override
            public void run() {
                dispatch(to, received);
            }
        });
    }

    /**
     * Used by Conversation.createSingleConversation.
     */
    public static synchronized Conversation singleConversation(String username) {
        if (myInfo == null || !users.containsKey(username)) {
            return null;
        }
        return conversationOf(myInfo, users.get(username));
    }

    private static void dispatch(UserInfo to, Message received) {
        List<Object> targets;
        synchronized (JMessageClient.class) {
            if (myInfo != to) {
                return;
            }
            targets = new ArrayList<>(receivers);
        }
        MessageEvent event = new MessageEvent(received);
        for (Object receiver : targets) {
            Method method;
            try {
                // Only onEventMainThread is looked for, so a receiver that has just
                // onEvent(MessageEvent) gets nothing here. JMessage, by contrast, also calls a
                // receiver's onEvent, off the main thread.
                method = receiver.getClass().getMethod("onEventMainThread", MessageEvent.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(receiver, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    private static List<Conversation> conversationsOf(UserInfo owner) {
        List<Conversation> list = conversations.get(owner.getUserName());
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(owner.getUserName(), list);
        }
        return list;
    }

    private static Conversation find(UserInfo owner, String target) {
        if (owner == null) {
            return null;
        }
        for (Conversation conversation : conversationsOf(owner)) {
            if (((UserInfo) conversation.getTargetInfo()).getUserName().equals(target)) {
                return conversation;
            }
        }
        return null;
    }

    private static Conversation conversationOf(UserInfo owner, UserInfo target) {
        Conversation conversation = find(owner, target.getUserName());
        if (conversation == null) {
            conversation = new Conversation(owner, target);
            conversationsOf(owner).add(conversation);
        }
        return conversation;
    }

    private static long latestTime(Conversation conversation) {
        Message latest = conversation.getLatestMessage();
        return latest == null ? 0 : latest.getCreateTime();
    }

    private static void answer(final BasicCallback callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
