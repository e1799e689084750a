// Stand-in for JMessage's cn.jpush.im.android.api.content.VoiceContent: a voice message body kept as a local file.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

public class VoiceContent extends MessageContent {

    private final String localPath;
    private final int duration;

    public VoiceContent(File file, int duration) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        localPath = file.getPath();
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getDuration() {
        return duration;
    }
}
