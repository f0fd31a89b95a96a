/*
 * A mutable holder for an invite code. It starts as "" instead of null, and setCode stores any
 * value given.
 */
package com.tencent.gallerymanager.invite;

public final class InviteCode {

    private String code = "";

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String newCode) {
        this.code = newCode;
    }
}
