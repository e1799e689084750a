// Stand-in for JMessage's cn.jpush.im.android.api.enums.MessageStatus: where a message stands.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    send_going, send_success, receive_success
}
