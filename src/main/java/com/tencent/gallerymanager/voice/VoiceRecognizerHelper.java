/*
 * Drives the shared VoiceRecognizer: init sets the listener and recognition options and then
 * starts the engine with appId. start begins listening and reports the attempt, and stop and
 * destroy end the session. The engine reports results through the listener. Each call treats a
 * non-negative return code as success, and getErrorMessage turns the engine's error codes into
 * user-facing strings.
 */
package com.tencent.gallerymanager.voice;

import android.content.Context;

import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class VoiceRecognizerHelper {

    private VoiceRecognizerListener listener;
    private String appId = "";

    public VoiceRecognizerHelper(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

    /** 获取错误对应的错误描述*/
    public String getErrorMessage(int error) {
        // Codes without their own case fall to the default, which shows the inner-error text with
        // the numeric code appended.
        switch (error) {
            case -302:
            case -301:
                // 麦克风已被其他App使用
                return GalleryActionUtils.getStringRes(R.string.mic_used_by_others);
            case -307:
                // 声音接收不到
                return GalleryActionUtils.getStringRes(R.string.hear_nothing_please_tell_me);
            case -202:
                // 服务端请求错误
                return GalleryActionUtils.getStringRes(R.string.server_request_fail);
            case -201:
                return GalleryActionUtils.getStringRes(R.string.no_network);
            case 10131:
            case 10132:
                return GalleryActionUtils.getStringRes(R.string.mic_device_fail);
            case -303:
                // 麦克风无权限
                return GalleryActionUtils.getStringRes(R.string.mic_permission_none);
            default:
                //内部错误
                return GalleryActionUtils.getStringRes(R.string.inner_error) + error;
        }
    }

    /**
     * Must be called before start. Every call goes through VoiceRecognizer.shareInstance(), so the
     * listener set by the last init receives the callbacks.
     */
    public boolean init(Context context) {
        VoiceRecognizer.shareInstance().setListener(listener);
        VoiceRecognizer.shareInstance().setBackRecord(true);
        VoiceRecognizer.shareInstance().setContRes(true);
        VoiceRecognizer.shareInstance().setResultType(4);
        VoiceRecognizer.shareInstance().setTimeout(5000);
        VoiceRecognizer.shareInstance().setSilentTime(500);
        VoiceRecognizer.shareInstance().setSemanticType("remind");
        int result = VoiceRecognizer.shareInstance().init(context.getApplicationContext(), appId);
        return result >= 0;
    }

    public boolean start() {
        int result = VoiceRecognizer.shareInstance().start();
        // The raw result code is reported whether or not start succeeds.
        BeaconReporter.reportVoiceSearch(0, result);
        return result >= 0;
    }

    public boolean stop() {
        int result = VoiceRecognizer.shareInstance().stop();
        return result >= 0;
    }

    public void destroy() {
        VoiceRecognizer.shareInstance().destroy();
    }

}
