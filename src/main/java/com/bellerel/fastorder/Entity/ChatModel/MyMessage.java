/*
 * Represents one chat row for the chat UI library: the constructor fixes the text and type, and
 * every other field starts unset (null, or 0 for duration) until its setter runs. Readers go
 * through the IMessage getters, so a message built without setStatus or setUserInfo reports a null
 * status or a null sender.
 */
package com.bellerel.fastorder.Entity.ChatModel;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;
import cn.jpush.im.android.api.model.Message;

/**
 * 聊天消息：消息列表中的一行，type 为 IMessage.MessageType 的序号
 */
public class MyMessage implements IMessage {

    private String text;
    private int type;
    private MessageStatus status;
    private String timeString;
    private String mediaFilePath;
    private int duration;
    private DefaultUser userInfo;
    /**
     * Keeps the JMessage SDK message this row was built from, alongside the fields the UI reads.
     */
    private Message jpushMessage;
    private String route;

    public MyMessage(String text, int type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public MessageStatus getMessageStatus() {
        return status;
    }

    /**
     * Named setStatus, but it fills the same field that getMessageStatus returns.
     */
    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    @Override
    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public IUser getFromUser() {
        // Stored as DefaultUser but returned as IUser, so callers of getFromUser see only the
        // interface methods unless they cast.
        return userInfo;
    }

    public void setUserInfo(DefaultUser userInfo) {
        this.userInfo = userInfo;
    }

    public void setJpushMessage(Message jpushMessage) {
        this.jpushMessage = jpushMessage;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
