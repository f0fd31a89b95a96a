// Stand-in for the WeChat speech-recognition SDK's callback interface.
package com.qq.wx.voice.recognizer;

public interface VoiceRecognizerListener {
    void onGetResult(VoiceRecognizerResult result);

    void onGetError(int errorCode);

    void onVolumeChanged(int volume);

    void onGetVoicePackage(byte[] packageData, String textData);

    void onGetVoiceRecordState(VoiceRecordState state);
}
