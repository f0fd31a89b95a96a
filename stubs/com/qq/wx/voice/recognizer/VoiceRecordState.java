// Stand-in for the WeChat speech-recognition SDK's recording states.
package com.qq.wx.voice.recognizer;

public enum VoiceRecordState {
    Start, Recording, Complete, Canceled
}
