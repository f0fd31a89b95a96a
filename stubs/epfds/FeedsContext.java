// Stand-in for the feeds SDK's host context (epfds.FeedsContext): resources come from the app; no share handler is set.
package epfds;

import android.app.Activity;
import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

public class FeedsContext {
    private static final FeedsContext INSTANCE = new FeedsContext();
    private volatile ShareHandler shareHandler;

    public interface ShareHandler {
        void share(Activity activity, String title, String desc, String url, String imageUrl);
    }

    public static FeedsContext getInstance() {
        return INSTANCE;
    }

    public Context getResourceContext() {
        return AppContextHolder.context;
    }

    public ShareHandler getShareHandler() {
        return shareHandler;
    }
}
