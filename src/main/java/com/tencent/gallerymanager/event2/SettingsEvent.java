/*
 * Pairs an event id with a CityInfo setting; both stay unset until assigned.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.homecity.CityInfo;

public class SettingsEvent {
    public int eventId;

    public CityInfo setting;
}
