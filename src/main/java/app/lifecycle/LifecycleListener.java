/*
 * Declares the callbacks LifecycleDispatcher forwards, one per activity event plus a resume flag
 * and a posted resume hook. The state enum lists the lifecycle stages in a fixed order.
 */
package app.lifecycle;

import android.content.Intent;
import android.os.Bundle;

public interface LifecycleListener {
    void doResumeRunnable();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onCreate(Bundle bundle);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onResume(boolean isResumed);

    void onStart();

    void onStop();

    enum LifecycleState {
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED;

        /**
         * Compares declaration order, so PAUSED, STOPPED and DESTROYED all count as at least
         * RESUMED; STOPPED.isAtLeast(STARTED) gives true.
         */
        public boolean isAtLeast(LifecycleState lifecycleState) {
            return compareTo(lifecycleState) >= 0;
        }
    }
}
