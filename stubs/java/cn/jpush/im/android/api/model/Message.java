// Stand-in for JMessage's cn.jpush.im.android.api.model.Message: one message of a conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {

    private final Conversation conversation;
    private final MessageContent content;
    private final UserInfo fromUser;
    private final MessageDirect direct;
    private final long createTime;
    private volatile MessageStatus status;
    private BasicCallback onSendCompleteCallback;

    Message(Conversation conversation, MessageContent content, UserInfo fromUser, MessageDirect direct,
            MessageStatus status, long createTime) {
        this.conversation = conversation;
        this.content = content;
        this.fromUser = fromUser;
        this.direct = direct;
        this.status = status;
        this.createTime = createTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        if (content instanceof TextContent) {
            return ContentType.text;
        }
        // Any content that is neither text nor image, null included, reads as voice in this stub,
        // whereas JMessage reports the content's own type, such as location, file or custom.
        return content instanceof ImageContent ? ContentType.image : ContentType.voice;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendCompleteCallback = callback;
    }

    /**
     * Used by JMessageClient.sendMessage: the user this message goes to.
     */
    public UserInfo sendTo() {
        return (UserInfo) conversation.getTargetInfo();
    }

    /**
     * Used by JMessageClient.sendMessage once the message is delivered; answers the send-complete
     * callback, or null when none is set.
     */
    public BasicCallback markSent() {
        status = MessageStatus.send_success;
        return onSendCompleteCallback;
    }
}
