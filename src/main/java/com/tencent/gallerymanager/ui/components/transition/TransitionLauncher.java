package com.tencent.gallerymanager.ui.components.transition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen that animates itself in from where it was opened: the ViewTransitionInfo goes
 * with the intent and the system's own animation is left out.
 */
public class TransitionLauncher {
    public static void startActivity(Activity activity, Intent intent, Bundle transition) {
        if (transition != null) {
            intent.putExtras(transition);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
