/*
 * Process-wide wrapper around the speech recognizer's shared instance. It configures the
 * recognizer, starts and stops recording, and relays listener events to one RecognizerCallback.
 * init2 must run first, because it registers this object as the listener. A callback is needed
 * before events arrive, since only the Complete state checks it for null. recordingState is 0 when
 * idle: toggleRecording starts recording from 0 and cancels otherwise, and stop2 or a Canceled
 * event returns the state to 0. onGetResult stores the latest text and PCM data so the Complete
 * event can pass both to onComplete.
 */
package app.voice;

import android.content.Context;

import app.logging.LogHelper;

import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;
import com.tencent.ailenhu.feedbackassist.fg.FeedbackConfig;

public class VoiceRecognizerManager implements VoiceRecognizerListener {
    /**
     * The holder class delays creation until the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final VoiceRecognizerManager INSTANCE = new VoiceRecognizerManager();
    }

    private String TAG = "PiFeedBack-VoiceRecognizerManage";
    /**
     * Holds the latest result until the next result overwrites it. Complete reports whatever was
     * stored last, or null if no result has arrived.
     */
    private byte[] voiceData = null;
    private String resultText = null;
    /**
     * 0 when idle and 1 after start. Only toggleRecording sets it to 1.
     */
    private int recordingState;
    private RecognizerCallback callback = null;

    public static final VoiceRecognizerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private VoiceRecognizerManager() {
    }

    public void destroy2() {
        VoiceRecognizer.shareInstance().destroy();
    }

    public void init2(Context context,boolean back_record , int silentTime) {
        if (FeedbackConfig.getInstance().isDebuggable()) {
            VoiceRecognizer.shareInstance().setOpenLogCat(false);
        } else {
            VoiceRecognizer.shareInstance().setOpenLogCat(false);
        }

        VoiceRecognizer.shareInstance().setBackRecord(back_record);
        VoiceRecognizer.shareInstance().setContRes(true);
        VoiceRecognizer.shareInstance().setSilentTime(silentTime);
        VoiceRecognizer.shareInstance().setResultType(4);
        VoiceRecognizer.shareInstance().setSemanticType("remind");
        // Registers this manager as the listener, so recognizer events reach the on* methods
        // below.
        VoiceRecognizer.shareInstance().setListener(this);

        String defaultAppId = FeedbackConfig.getInstance().getAppId();
        String appId = FeedbackConfig.getInstance().getAppId();
        String wxAppId = defaultAppId;
        if (FeedbackConfig.getInstance().isDebuggable()) {
            wxAppId = appId;
        }

        // Status messages are built but not written anywhere.
        String appIdMessage = "initVoiceRecognizer,mWxAppId=" + wxAppId;
        // Failures during init are caught, so setup never throws to the caller.
        try {
            String initMessage = "initVoiceRecognizer,initSuccess=" + VoiceRecognizer.shareInstance().init(context.getApplicationContext(), wxAppId);
        } catch (Throwable t) {
            t.toString();
        }
    }

    public void setCallback(RecognizerCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancelling does not reset the state here. It returns to 0 only when the recognizer reports
     * Canceled or stop2 runs.
     */
    public void toggleRecording() {
        if (recordingState == 0) {
            VoiceRecognizer.shareInstance().start();
            recordingState = 1;
        } else {
            VoiceRecognizer.shareInstance().cancel();
        }
    }

    public void stop2() {
        recordingState = 0;
        VoiceRecognizer.shareInstance().stop();
    }

    @Override
    public void onGetError(int error) {
        LogHelper.logInfo(TAG,"发生异常:" + error);
        // Known codes (-303, -202, -301 or -302, and -201) map to fixed messages. Any other code
        // maps to a default message.
        callback.onError(error == -303 ? "录音权限未开启" : error == -202 ? "服务器无响应" : error == -301 || error == -302 ? "录音设备被其他应用占用" : error == -201 ? "没有网络" : "未知错误");
    }

    @Override
    public void onGetResult(VoiceRecognizerResult result) {
        LogHelper.logInfo(TAG,"正在识别" + result.text);
        resultText = result.text;
        voiceData = result.voiceRecordPCMData;
        callback.onResult(result.text);
    }

    @Override
    public void onGetVoiceRecordState(VoiceRecordState state) {
        // Complete passes on the data stored by the most recent onGetResult.
        if (state == VoiceRecordState.Complete) {
            RecognizerCallback currentCallback = callback;
            if (currentCallback != null) {
                currentCallback.onComplete(voiceData, resultText);
            }
        } else if (state == VoiceRecordState.Recording) {
            callback.onRecording();
        } else if (state == VoiceRecordState.Canceled) {
            recordingState = 0;
            callback.onCanceled();
        }
    }

    @Override
    public void onVolumeChanged(int db) {
    }

    @Override
    public void onGetVoicePackage(byte[] package_data, String text_data) {
    }

    public interface RecognizerCallback {
        void onCanceled();

        void onComplete(byte[] voiceData, String resultText);

        void onError(String resultText);

        void onRecording();

        void onResult(String text);
    }
}
