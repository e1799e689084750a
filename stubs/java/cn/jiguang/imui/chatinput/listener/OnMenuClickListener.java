// Stand-in for Aurora IMUI's cn.jiguang.imui.chatinput.listener.OnMenuClickListener: told of the chat input's send button and menu items.
package cn.jiguang.imui.chatinput.listener;

import cn.jiguang.imui.chatinput.model.FileItem;

import java.util.List;

public interface OnMenuClickListener {

    /**
     * True clears the input.
     */
    boolean onSendTextMessage(CharSequence input);

    void onSendFiles(List<FileItem> list);

    /**
     * Each switch answers true to open the menu panel.
     */
    boolean switchToMicrophoneMode();

    boolean switchToGalleryMode();

    boolean switchToCameraMode();

    boolean switchToEmojiMode();
}
