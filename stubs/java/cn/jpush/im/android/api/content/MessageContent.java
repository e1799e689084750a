// Stand-in for JMessage's cn.jpush.im.android.api.content.MessageContent: the base of a message's content.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {

    private final Map<String, String> stringExtras = new HashMap<>();

    public String getStringExtra(String key) {
        return stringExtras.get(key);
    }
}
