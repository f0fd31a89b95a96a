/*
 * Pairs an event id with the SoftUpdateGalroDor command passed at construction; both fields stay
 * public and mutable.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor;

public class SoftUpdateEvent {
    public int eventId;

    public SoftUpdateGalroDor updateCmd;

    public SoftUpdateEvent(int id, SoftUpdateGalroDor cmd) {
        this.eventId = id;
        this.updateCmd = cmd;
    }
}
