// Stand-in for Aurora IMUI's cn.jiguang.imui.chatinput.ChatInputView: the chat's input box, send button, menu and
// picture gallery.
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The send button hands the pictures ticked in the gallery to onSendFiles and clears the ticks, and hands the input
 * to onSendTextMessage (unless it is empty and pictures were sent), clearing it when that answers true. The menu
 * items 语音, 图片, 拍照 and 表情 ask their switchTo...Mode and open the menu panel on true; for 图片 the panel lists
 * the pictures that the device's MediaStore holds, one tick box each.
 */
public class ChatInputView extends LinearLayout {

    private final EditText inputView;
    private final FrameLayout menuContainer;
    private final LinearLayout gallery;
    private final ScrollView galleryPanel;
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
                if (menuClickListener == null) {
                    return;
                }
                List<FileItem> picked = new ArrayList<>();
                for (int i = 0; i < gallery.getChildCount(); i++) {
                    CheckBox picture = (CheckBox) gallery.getChildAt(i);
                    if (picture.isChecked()) {
                        picked.add(new FileItem((String) picture.getTag(), FileItem.Type.Image));
                        picture.setChecked(false);
                    }
                }
                if (!picked.isEmpty()) {
                    menuClickListener.onSendFiles(picked);
                }
                if ((picked.isEmpty() || inputView.length() > 0) && menuClickListener.onSendTextMessage(inputView.getText())) {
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
                        menuContainer.removeAllViews();
                        gallery.removeAllViews();
                        // For 语音, 拍照 and 表情 this stub opens the panel empty, with no recorder,
                        // camera preview or emoji grid, unlike Aurora IMUI's ChatInputView, which
                        // shows that mode's own controls in the panel.
                        if (item == 1) {
                            listPictures();
                            menuContainer.addView(galleryPanel);
                        }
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
        gallery = new LinearLayout(context);
        gallery.setOrientation(VERTICAL);
        galleryPanel = new ScrollView(context);
        galleryPanel.addView(gallery);
    }

    /** One tick box per picture in MediaStore, newest first, named by its file and holding its path. */
    private void listPictures() {
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                CheckBox picture = new CheckBox(getContext());
                picture.setText(new File(cursor.getString(0)).getName());
                picture.setTag(cursor.getString(0));
                gallery.addView(picture);
            }
        } finally {
            cursor.close();
        }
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
