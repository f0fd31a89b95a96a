/*
 * Event holding a bind state code: 0 changed, 1 unchanged, 2 unbound, as syncBoundPhone posts it.
 */
package com.tencent.gallerymanager.accountsecurity;

public class MobileBindEvent {
    public int state = 0;

    public MobileBindEvent(int state) {
        this.state = state;
    }
}
