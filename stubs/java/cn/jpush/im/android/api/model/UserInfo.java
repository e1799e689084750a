// Stand-in for JMessage's cn.jpush.im.android.api.model.UserInfo: a user registered with the in-process IM service.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {

    private final String userName;

    /**
     * Made by JMessageClient.register. Nobody sets a nickname or an avatar in this service.
     */
    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return "";
    }

    public String getAvatar() {
        return null;
    }

    public File getAvatarFile() {
        return null;
    }
}
