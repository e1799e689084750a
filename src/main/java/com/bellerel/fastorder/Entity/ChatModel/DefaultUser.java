/*
 * Stores a user name, nickname and avatar file path given once to the constructor; only the avatar
 * path is exposed, through the IUser interface that the chat UI library reads.
 */
package com.bellerel.fastorder.Entity.ChatModel;

import cn.jiguang.imui.commons.models.IUser;

/**
 * 聊天用户：消息列表中一条消息的发送者
 */
public class DefaultUser implements IUser {

    private String userName;
    private String nickname;
    private String avatarFilePath;

    public DefaultUser(String userName, String nickname, String avatarFilePath) {
        this.userName = userName;
        this.nickname = nickname;
        this.avatarFilePath = avatarFilePath;
    }

    @Override
    public String getAvatarFilePath() {
        return avatarFilePath;
    }
}
