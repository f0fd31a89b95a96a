package shared.foundation.device.info.model;

import android.content.res.Configuration;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Kind of device the app runs on, from the screen size class: 1 for a tablet (large screens and
 * up), 0 for a phone.
 */
public class DeviceType {
    public static final int PHONE = 0;
    public static final int TABLET = 1;

    public static int getType() {
        int size = AppContextHolder.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? TABLET : PHONE;
    }
}
