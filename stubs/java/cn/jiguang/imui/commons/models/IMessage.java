// Stand-in for Aurora IMUI's cn.jiguang.imui.commons.models.IMessage: what a message-list row shows.
package cn.jiguang.imui.commons.models;

public interface IMessage {

    /**
     * The ordinal of a MessageType.
     */
    int getType();

    IUser getFromUser();

    MessageStatus getMessageStatus();

    String getText();

    String getTimeString();

    String getMediaFilePath();

    int getDuration();

    enum MessageType {
        SEND_TEXT, RECEIVE_TEXT, SEND_IMAGE, RECEIVE_IMAGE, SEND_VOICE, RECEIVE_VOICE
    }

    enum MessageStatus {
        SEND_GOING, SEND_SUCCEED, SEND_FAILED, RECEIVE_SUCCEED, RECEIVE_FAILED
    }
}
