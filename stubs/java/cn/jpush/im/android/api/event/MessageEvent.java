// Stand-in for JMessage's cn.jpush.im.android.api.event.MessageEvent: tells the receivers that a message came in.
package cn.jpush.im.android.api.event;

public class MessageEvent {
}
