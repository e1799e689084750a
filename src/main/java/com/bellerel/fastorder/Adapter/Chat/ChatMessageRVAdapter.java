/*
 * Binds each chat conversation from the instant-messaging SDK into a list row. A row shows an
 * avatar, the title, a preview of the latest message with its time, and an unread-count badge. The
 * base AutoRVAdapter holds the list, inflates the layout named by onCreateViewLayoutID and calls
 * onBindViewHolder for each row. One hard-coded target user name takes a narrower branch with a
 * fixed avatar and text-only previews. Every other conversation may show its own avatar file and
 * fixed labels for image and voice messages.
 */
package com.bellerel.fastorder.Adapter.Chat;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Image.ImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.Date;
import java.util.List;

public class ChatMessageRVAdapter extends AutoRVAdapter {
    public ChatMessageRVAdapter(Context context, List<Conversation> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_chat_message;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // The constructor's list must hold Conversation objects. getTargetInfo is cast straight to
        // UserInfo, so a conversation whose target is any other type throws ClassCastException
        // here.
        Conversation conversation = (Conversation) list.get(pos);
        UserInfo userInfo = (UserInfo) conversation.getTargetInfo();
        // The official service account only shows text previews and a fixed avatar
        if (userInfo.getUserName().equals("bellerel")) {
            holder.getImageView(R.id.civ_user_head).setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
            holder.getTextView(R.id.tv_conversation_name).setText(conversation.getTitle());
            TextView contentTV = holder.getTextView(R.id.tv_conversation_content);
            // The preview is cleared before anything is set because row views are recycled.
            // Without this, a conversation with no latest message, or with a content type that has
            // no case below, would keep the previous row's preview text.
            contentTV.setText("");
            if (conversation.getLatestMessage() != null) {
                // The creation time is read as epoch milliseconds by the Date constructor and
                // formatted as month-day hour:minute. The year is dropped, so messages from
                // different years with the same month, day and time look identical.
                holder.getTextView(R.id.tv_time).setText(DateUtils.dateToString(new Date(conversation.getLatestMessage().getCreateTime()), "MM-dd HH:mm"));
                // In this branch only text content fills the preview. Image, voice and every other
                // type leave the preview blank.
                switch (conversation.getLatestMessage().getContentType()) {
                    case text:
                        contentTV.setText(((TextContent) conversation.getLatestMessage().getContent()).getText());
                        break;
                }
            }
            // The badge is hidden first, then shown only for a positive count. For example, 3
            // unread messages show the badge with "3", while 0 keeps it hidden, so a recycled row
            // never keeps another conversation's badge.
            RelativeLayout rl_unread_num = (RelativeLayout) holder.get(R.id.rl_unread_num);
            rl_unread_num.setVisibility(View.GONE);
            if (conversation.getUnReadMsgCnt() > 0) {
                rl_unread_num.setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_num).setText(String.valueOf(conversation.getUnReadMsgCnt()));
            } else {
                rl_unread_num.setVisibility(View.GONE);
            }
        } else {
            // The avatar file is decoded into a Bitmap by ImageUtil.FileToBitmap on every bind.
            // Conversations without a file fall back to the default logo drawable.
            if (conversation.getAvatarFile() != null) {
                holder.getImageView(R.id.civ_user_head).setImageBitmap(ImageUtil.FileToBitmap(conversation.getAvatarFile()));
            } else {
                holder.getImageView(R.id.civ_user_head).setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_logo));
            }
            holder.getTextView(R.id.tv_conversation_name).setText(conversation.getTitle());
            TextView contentTV = holder.getTextView(R.id.tv_conversation_content);
            contentTV.setText("");
            if (conversation.getLatestMessage() != null) {
                holder.getTextView(R.id.tv_time).setText(DateUtils.dateToString(new Date(conversation.getLatestMessage().getCreateTime()), "MM-dd HH:mm"));
                // Unlike the branch above, image and voice messages get fixed bracketed labels
                // instead of a blank preview. Other content types still leave it blank.
                switch (conversation.getLatestMessage().getContentType()) {
                    case text:
                        contentTV.setText(((TextContent) conversation.getLatestMessage().getContent()).getText());
                        break;
                    case image:
                        contentTV.setText("[图片]");
                        break;
                    case voice:
                        contentTV.setText("[语音消息]");
                        break;
                }
            }
            RelativeLayout rl_unread_num = (RelativeLayout) holder.get(R.id.rl_unread_num);
            rl_unread_num.setVisibility(View.GONE);
            // The badge follows the same rule as the other branch: it is visible with the number
            // only when the unread count is above zero.
            if (conversation.getUnReadMsgCnt() > 0) {
                rl_unread_num.setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_num).setText(String.valueOf(conversation.getUnReadMsgCnt()));
            } else {
                rl_unread_num.setVisibility(View.GONE);
            }
        }
    }
}
