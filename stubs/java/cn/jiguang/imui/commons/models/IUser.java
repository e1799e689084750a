// Stand-in for Aurora IMUI's cn.jiguang.imui.commons.models.IUser: the sender of a message-list row.
package cn.jiguang.imui.commons.models;

public interface IUser {

    String getAvatarFilePath();
}
