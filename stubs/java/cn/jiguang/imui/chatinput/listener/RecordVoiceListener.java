// Stand-in for Aurora IMUI's cn.jiguang.imui.chatinput.listener.RecordVoiceListener: told of a voice recording's start, end and cancel.
package cn.jiguang.imui.chatinput.listener;

import java.io.File;

public interface RecordVoiceListener {

    /**
     * Called before recording starts, so the file path can still be set.
     */
    void onStartRecord();

    void onFinishRecord(File voiceFile, int duration);

    void onCancelRecord();

    void onPreviewCancel();

    void onPreviewSend();
}
