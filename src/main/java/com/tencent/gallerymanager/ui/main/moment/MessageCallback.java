package com.tencent.gallerymanager.ui.main.moment;

import android.os.Message;

/**
 * Told, on the player's thread, the result of a player command (pause, resume, restart): the
 * Message the command returned.
 */
public interface MessageCallback {
    void onMessage(Message msg);
}
