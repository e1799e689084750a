// Stand-in for JMessage's cn.jpush.im.android.api.model.Conversation: a user's one-to-one conversation with another user.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final UserInfo owner;
    private final UserInfo target;
    private final List<Message> messages = new ArrayList<>();
    private int unReadMsgCnt;

    /**
     * Made by JMessageClient, which keeps every user's conversations.
     */
    public Conversation(UserInfo owner, UserInfo target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * The signed-in user's conversation with username, made when new. Null when nobody is signed
     * in or username is not registered.
     */
    public static Conversation createSingleConversation(String username) {
        return JMessageClient.singleConversation(username);
    }

    /**
     * Oldest first.
     */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public Object getTargetInfo() {
        return target;
    }

    public String getTitle() {
        return target.getNickname().isEmpty() ? target.getUserName() : target.getNickname();
    }

    public synchronized int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public synchronized boolean setUnReadMessageCnt(int count) {
        unReadMsgCnt = count;
        return true;
    }

    public File getAvatarFile() {
        return target.getAvatarFile();
    }

    /**
     * Adds a message from the owner to this conversation, in progress until JMessageClient.sendMessage
     * delivers it.
     */
    public synchronized Message createSendMessage(MessageContent content) {
        Message message = new Message(this, content, owner, MessageDirect.send, MessageStatus.send_going,
                System.currentTimeMillis());
        messages.add(message);
        return message;
    }

    /**
     * Used by JMessageClient.sendMessage: puts the received side of a sent message here and returns it.
     */
    public synchronized Message receive(Message sent) {
        Message received = new Message(this, sent.getContent(), sent.getFromUser(), MessageDirect.receive,
                MessageStatus.receive_success, sent.getCreateTime());
        messages.add(received);
        return received;
    }
}
