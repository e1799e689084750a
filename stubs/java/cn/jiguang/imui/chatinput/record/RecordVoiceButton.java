// Stand-in for Aurora IMUI's cn.jiguang.imui.chatinput.record.RecordVoiceButton: hold to record a voice message.
package cn.jiguang.imui.chatinput.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pressing calls onStartRecord, which may set the file path, then records into that file.
 * Releasing on the button calls onFinishRecord with the file and whole seconds recorded; releasing
 * elsewhere deletes the file and calls onCancelRecord.
 */
public class RecordVoiceButton extends Button {

    private RecordVoiceListener recordVoiceListener;
    private String voiceDir;
    private String voiceFileName;
    private MediaRecorder recorder;
    private FileOutputStream output;
    private File voiceFile;
    private long startTime;

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        recordVoiceListener = listener;
    }

    public void setVoiceFilePath(String dir, String fileName) {
        voiceDir = dir;
        voiceFileName = fileName;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordVoiceListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordVoiceListener.onStartRecord();
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight();
                stopRecording(inside);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                break;
        }
        return true;
    }

    private void startRecording() {
        File dir = new File(voiceDir);
        dir.mkdirs();
        voiceFile = new File(dir, voiceFileName);
        recorder = new MediaRecorder();
        try {
            output = new FileOutputStream(voiceFile);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            setText("松开 发送");
        } catch (IOException e) {
            release();
            voiceFile.delete();
            recordVoiceListener.onCancelRecord();
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after the start leaves no audio in the file.
            send = false;
        }
        release();
        setText("按住 说话");
        if (send) {
            recordVoiceListener.onFinishRecord(voiceFile, duration);
        } else {
            voiceFile.delete();
            recordVoiceListener.onCancelRecord();
        }
    }

    private void release() {
        recorder.release();
        recorder = null;
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            // The recording is already complete in the file.
        }
        output = null;
    }
}
