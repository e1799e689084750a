// Stand-in for JMessage's cn.jpush.im.android.api.content.ImageContent: an image message body kept as a local file.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageContent extends MessageContent {

    private final String localPath;

    public ImageContent(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        localPath = file.getPath();
    }

    public String getLocalThumbnailPath() {
        return localPath;
    }
}
