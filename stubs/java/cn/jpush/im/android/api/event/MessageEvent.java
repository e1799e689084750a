// Stand-in for JMessage's cn.jpush.im.android.api.event.MessageEvent: tells the receivers that a message came in.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    /**
     * The message that came in, as its receiver's conversation holds it.
     */
    public Message getMessage() {
        return message;
    }
}
