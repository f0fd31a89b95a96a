/*
 * Card state made of visibility, enablement and a code, which are fixed at construction. The
 * message starts empty and is the only field that can change afterwards.
 */
package com.tencent.gallerymanager.service.dataaccess.ipc;

public class CardResult {

    private boolean visible;
    private boolean enabled;
    private int     code;
    private String  message;

    public CardResult(boolean visible, boolean enabled, int code) {
        this.visible = visible;
        this.enabled = enabled;
        this.code = code;
        this.message = "";
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
