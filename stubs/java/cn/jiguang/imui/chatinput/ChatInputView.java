// Stand-in for Aurora IMUI's cn.jiguang.imui.chatinput.ChatInputView: the chat's input box, send button and menu.
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;

/**
 * The send button hands the input to onSendTextMessage and clears it when that answers true. The
 * menu items 语音, 图片, 拍照 and 表情 ask their switchTo...Mode and open the menu panel on true.
 */
public class ChatInputView extends LinearLayout {

    private final EditText inputView;
    private final FrameLayout menuContainer;
    private OnMenuClickListener menuClickListener;

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout inputRow = new LinearLayout(context);
        inputView = new EditText(context);
        inputRow.addView(inputView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuClickListener != null && menuClickListener.onSendTextMessage(inputView.getText())) {
                    inputView.setText("");
                }
            }
        });
        inputRow.addView(sendButton);
        addView(inputRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout menuRow = new LinearLayout(context);
        String[] items = {"语音", "图片", "拍照", "表情"};
        for (int i = 0; i < items.length; i++) {
            final int item = i;
            Button button = new Button(context);
            button.setText(items[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuClickListener != null && switchTo(item)) {
                        menuContainer.setVisibility(VISIBLE);
                    }
                }
            });
            menuRow.addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(menuRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(GONE);
        addView(menuContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    public void setMenuContainerHeight(int height) {
        menuContainer.getLayoutParams().height = height;
        menuContainer.requestLayout();
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * VISIBLE while the menu panel is open, GONE otherwise.
     */
    public int getMenuState() {
        return menuContainer.getVisibility();
    }

    public void dismissMenuLayout() {
        menuContainer.setVisibility(GONE);
    }

    private boolean switchTo(int item) {
        switch (item) {
            case 0:
                return menuClickListener.switchToMicrophoneMode();
            case 1:
                return menuClickListener.switchToGalleryMode();
            case 2:
                return menuClickListener.switchToCameraMode();
            default:
                return menuClickListener.switchToEmojiMode();
        }
    }
}
