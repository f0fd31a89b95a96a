// Stand-in for the client framework's activity style helper: the app's theme already applies, so there is nothing more to set.
package client.framework.resource;

import android.app.Activity;

public class ActivityStyleHelper {
    private static final ActivityStyleHelper INSTANCE = new ActivityStyleHelper();

    public static ActivityStyleHelper getInstance() {
        return INSTANCE;
    }

    public void apply(Activity activity) {
    }
}
