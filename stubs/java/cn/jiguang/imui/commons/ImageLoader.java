// Stand-in for Aurora IMUI's cn.jiguang.imui.commons.ImageLoader: the app's loader for avatars and images of the message list.
package cn.jiguang.imui.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadAvatarImage(ImageView avatarImageView, String string);

    void loadImage(ImageView imageView, String string);

    void loadVideo(ImageView imageCover, String uri);
}
