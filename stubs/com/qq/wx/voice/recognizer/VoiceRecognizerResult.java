// Stand-in for the WeChat speech-recognition SDK's result bean.
package com.qq.wx.voice.recognizer;

public class VoiceRecognizerResult {
    public boolean isEnd;
    public boolean isAllEnd;
    public int type;
    public String text;
    public byte[] voiceRecordPCMData;
}
