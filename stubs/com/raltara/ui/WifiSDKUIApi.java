// Stand-in for the Wi-Fi SDK UI module's entry (com.raltara.ui.WifiSDKUIApi): builds a screen's impl by its id and finishes it; the SDK's host activity is not in the tree.
package com.raltara.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.raltara.ui.fragments.BaseFragmentImpl;
import com.raltara.ui.fragments.RaltaRaBoosterFragImpl;
import com.raltara.ui.fragments.RaltaRaGuideFragImpl;
import com.raltara.ui.fragments.RaltaRaMainFragImpl;

public class WifiSDKUIApi {
    public static Bitmap sCustomDownloadBg;

    private static final FragImplManager sManager = new FragImplManager();

    public static FragImplManager getFragImplManager() {
        return sManager;
    }

    public static class FragImplManager {
        /** 1 main list, 2 download guide, 3 booster (the ids the impls report). */
        public BaseFragmentImpl newFragImpl(int id) {
            switch (id) {
                case 1:
                    return new RaltaRaMainFragImpl();
                case 2:
                    return new RaltaRaGuideFragImpl();
                case 3:
                    return new RaltaRaBoosterFragImpl();
                default:
                    throw new IllegalArgumentException("no screen " + id);
            }
        }

        /** Tells the impl it is finishing and closes the activity that shows it. */
        public void finishFragImpl(BaseFragmentImpl impl) {
            impl.onFinish();
            Activity activity = impl.getFragment() != null ? impl.getFragment().getActivity() : null;
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
