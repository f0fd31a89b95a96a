/*
 * Adapts the app's login state and the gold manager's task entry to the SessionManager interface.
 */
package app.gold.bridge.impl;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.ads.GoldManager;
import app.gold.model.UrlEntry;
import app.gold.task.GoldAccountManager;
import app.service.state.SessionCallback;
import app.service.state.SessionManager;
import app.service.state.SessionState;
import com.tencent.gallerymanager.ui.main.account.LoginDialog;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountProvider implements SessionManager {

    @Override
    public SessionState acquire(AtomicBoolean cancelFlag) {
        // Returns null unless the user is logged in, the gold manager exists and it holds a valid
        // entry; for a valid entry the sequence is the entry's timestamp and the token its URL, so
        // an entry (1200, "u") gives sequence 1200 and token "u".
        SessionState goodState = null;
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            UrlEntry entry = GoldManager.getInstance() != null ? GoldManager.getInstance().getTaskInfo() : null;
            if (entry != null && entry.isValid()) {
                goodState = new SessionState();
                goodState.sequence = entry.getTimestamp();
                goodState.token = entry.getUrl();
            }
        }
        return goodState;
    }

    @Override
    public void requestSession(String url, String token, final SessionCallback cb) {
        // When logged in, the result arrives through a listener registered on the gold manager:
        // false when unavailable or not logged in, true only for a valid entry, and no call at all
        // for an invalid one.
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            GoldManager.getInstance().registerListener(true, new GoldAccountManager.AccountCallback() {
                @Override
                public void onUnavailable() {
                    if (null != cb) {
                        cb.onComplete(false);
                    }
                }

                @Override
                public void onSuccess(UrlEntry urlEntry, boolean success) {
                    if (null != urlEntry && urlEntry.isValid()) {
                        if (null != cb) {
                            cb.onComplete(true);
                        }
                    }
                }

                @Override
                public void onNotLoggedIn() {
                    if (null != cb) {
                        cb.onComplete(false);
                    }
                }
            });
        } else {
            // Logged-out users get false at once, before the login dialog is opened.
            if (null != cb) {
                cb.onComplete(false);
            }
            LoginDialog.start(AppContextHolder.context, 0);
        }
    }
}
