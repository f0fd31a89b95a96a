// Stand-in for the WeChat speech-recognition SDK (com.qq.wx.voice.recognizer.VoiceRecognizer): no recognition engine here, init/start answer an error code.
package com.qq.wx.voice.recognizer;

import android.content.Context;

public class VoiceRecognizer {
    /** The SDK's "engine not available" answer (negative = failure, as the callers test). */
    public static final int ERROR_NO_ENGINE = -1;

    private static final VoiceRecognizer INSTANCE = new VoiceRecognizer();

    private VoiceRecognizerListener listener;

    public static VoiceRecognizer shareInstance() {
        return INSTANCE;
    }

    public void setListener(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

    public void setOpenLogCat(boolean open) {
    }

    public void setBackRecord(boolean backRecord) {
    }

    public void setContRes(boolean contRes) {
    }

    public void setResultType(int type) {
    }

    public void setTimeout(int millis) {
    }

    public void setSilentTime(int millis) {
    }

    public void setSemanticType(String type) {
    }

    public int init(Context context, String appId) {
        return ERROR_NO_ENGINE;
    }

    public int start() {
        return ERROR_NO_ENGINE;
    }

    public int stop() {
        return ERROR_NO_ENGINE;
    }

    public int cancel() {
        if (listener != null) {
            listener.onGetVoiceRecordState(VoiceRecordState.Canceled);
        }
        return 0;
    }

    public void destroy() {
        listener = null;
    }
}
