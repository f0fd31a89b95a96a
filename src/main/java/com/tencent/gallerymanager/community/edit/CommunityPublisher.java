package com.tencent.gallerymanager.community.edit;

import android.app.Activity;

import com.tencent.gallerymanager.community.model.PublishData;

/**
 * Sends a community post from the post editor and reports how it went.
 * <p>
 * The app holds no request or response struct of a publish command (the community commands of
 * CommunityApi are 7722-7732, none of them a publish), so no request can be built: every post is
 * answered as not handled, with the bridge's code for unknown commands, as CommunityManager does
 * for the friend-feed calls. The editor then stays open with the post in it.
 */
public class CommunityPublisher {
    public static final String TAG = "CommunityPublisher";
    /** The code CalteTro's bridge answers for a command the app does not handle. */
    private static final int NOT_HANDLED = -11112;

    private Activity activity;

    public interface PublishListener {
        void onCancelled();

        void onFinished(int code, String json);

        void onFailed(int code);

        void onProgress(int current, int total);
    }

    public CommunityPublisher(Activity activity) {
        this.activity = activity;
    }

    public void publish(PublishData data, PublishListener listener) {
        if (listener == null) {
            return;
        }
        // After release (the editor is gone) nothing is reported any more.
        if (activity == null) {
            return;
        }
        listener.onFailed(NOT_HANDLED);
    }

    /** Drops the editor; called from its onDestroy. */
    public void release() {
        activity = null;
    }
}
