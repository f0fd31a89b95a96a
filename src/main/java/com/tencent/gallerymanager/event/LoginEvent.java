package com.tencent.gallerymanager.event;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A step of the login flow, posted on the event bus. The type says which step (for example 200
 * logged in, 500 login screen closed); the other fields carry what that step hands over: the
 * verify-code picture, an intent to start, a message to show, or account data.
 */
public class LoginEvent {

    private final int type;
    private Bitmap bitmap;
    private Intent intent;
    private String message;
    private String data;
    private String extra;

    public LoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public LoginEvent setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public Intent getIntent() {
        return intent;
    }

    public LoginEvent setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public LoginEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    public LoginEvent setData(String data, String extra) {
        this.data = data;
        this.extra = extra;
        return this;
    }
}
