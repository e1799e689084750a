// Stand-in for Aurora IMUI's cn.jiguang.imui.messages.MsgListAdapter: text, image and voice rows of the chat, built in code.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 is the newest message. Sent rows sit on the right and received rows on the left, each
 * with its avatar, its time when it has one, and its status unless it succeeded. A row's side comes
 * from its message type.
 */
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MsgListAdapter.RowHolder> {

    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private OnMsgClickListener<MESSAGE> onMsgClickListener;
    private OnAvatarClickListener<MESSAGE> onAvatarClickListener;

    public MsgListAdapter(String senderId, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void addToStart(MESSAGE message, boolean scrollToBottom) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scrollToBottom) {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages, given oldest first, after the ones shown.
     */
    public void addToEndChronologically(List<MESSAGE> messages) {
        int start = items.size();
        for (int i = messages.size() - 1; i >= 0; i--) {
            items.add(messages.get(i));
        }
        notifyItemRangeInserted(start, messages.size());
    }

    public void updateMessage(MESSAGE message) {
        // This stub finds the row with equals and only redraws it, so the message passed must be
        // the listed object or equal to it, and one not in the list is ignored. Aurora instead
        // looks the message up by its id and puts the new object in that row's place.
        int position = items.indexOf(message);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        onMsgClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        onAvatarClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent.getContext(), viewType);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final MESSAGE message = items.get(position);
        holder.time.setText(message.getTimeString());
        holder.time.setVisibility(message.getTimeString() == null || message.getTimeString().isEmpty() ? View.GONE : View.VISIBLE);
        imageLoader.loadAvatarImage(holder.avatar, message.getFromUser().getAvatarFilePath());
        if (holder.image != null) {
            imageLoader.loadImage(holder.image, message.getMediaFilePath());
        } else if (holder.isVoice) {
            holder.text.setText("[语音] " + message.getDuration() + "\"");
        } else {
            holder.text.setText(message.getText());
        }
        holder.status.setText(statusText(message.getMessageStatus()));
        holder.status.setVisibility(holder.status.getText().length() == 0 ? View.GONE : View.VISIBLE);
        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMessageClick(message);
                }
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAvatarClickListener != null) {
                    onAvatarClickListener.onAvatarClick(message);
                }
            }
        });
    }

    private static String statusText(IMessage.MessageStatus status) {
        switch (status) {
            case SEND_GOING:
                return "发送中";
            case SEND_FAILED:
                return "发送失败";
            case RECEIVE_FAILED:
                return "接收失败";
            default:
                return "";
        }
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    /**
     * A row for one message type: the time line above, then avatar, bubble and status side by side.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {

        final TextView time;
        final ImageView avatar;
        final View bubble;
        final TextView text;
        final ImageView image;
        final TextView status;
        final boolean isVoice;

        RowHolder(Context context, int type) {
            super(new LinearLayout(context));
            boolean isSend = type == IMessage.MessageType.SEND_TEXT.ordinal()
                    || type == IMessage.MessageType.SEND_IMAGE.ordinal()
                    || type == IMessage.MessageType.SEND_VOICE.ordinal();
            isVoice = type == IMessage.MessageType.SEND_VOICE.ordinal() || type == IMessage.MessageType.RECEIVE_VOICE.ordinal();
            boolean isImage = type == IMessage.MessageType.SEND_IMAGE.ordinal() || type == IMessage.MessageType.RECEIVE_IMAGE.ordinal();

            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(dp(context, 8), dp(context, 4), dp(context, 8), dp(context, 4));

            time = new TextView(context);
            time.setTextColor(Color.GRAY);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setGravity(Gravity.CENTER);
            row.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout line = new LinearLayout(context);
            line.setGravity((isSend ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
            row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (isImage) {
                image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 120), dp(context, 120)));
                text = null;
                bubble = image;
            } else {
                text = new TextView(context);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                text.setTextColor(Color.BLACK);
                text.setPadding(dp(context, 10), dp(context, 8), dp(context, 10), dp(context, 8));
                GradientDrawable background = new GradientDrawable();
                background.setColor(isSend ? 0xFFA0E75A : Color.WHITE);
                background.setCornerRadius(dp(context, 6));
                text.setBackground(background);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                text.setLayoutParams(textParams);
                text.setMaxWidth(dp(context, 220));
                image = null;
                bubble = text;
            }
            ((LinearLayout.LayoutParams) bubble.getLayoutParams()).setMargins(dp(context, 6), 0, dp(context, 6), 0);

            status = new TextView(context);
            status.setTextColor(Color.GRAY);
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40));
            if (isSend) {
                line.addView(status);
                line.addView(bubble);
                line.addView(avatar, avatarParams);
            } else {
                line.addView(avatar, avatarParams);
                line.addView(bubble);
                line.addView(status);
            }
        }

        private static int dp(Context context, int value) {
            return (int) (value * context.getResources().getDisplayMetrics().density);
        }
    }
}
