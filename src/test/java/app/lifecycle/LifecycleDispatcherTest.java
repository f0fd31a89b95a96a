package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleDispatcherTest {

    @Test
    public void aResumedListenerRunsItsResumeRunnableUntilItIsPaused() {
        final List<String> calls = new ArrayList<>();
        LifecycleListener listener = new LifecycleListener() {
            @Override public void doResumeRunnable() { calls.add("runnable"); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) { }
            @Override public void onCreate(Bundle bundle) { }
            @Override public void onDestroy() { }
            @Override public void onNewIntent(Intent intent) { }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onResume(boolean isResumed) { calls.add("resume " + isResumed); }
            @Override public void onStart() { }
            @Override public void onStop() { }
        };
        LifecycleDispatcher dispatcher = new LifecycleDispatcher();
        dispatcher.addListener(listener);

        dispatcher.dispatchResume();
        dispatcher.dispatchResume();
        dispatcher.postResumeRunnables();
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.dispatchPause();
        dispatcher.postResumeRunnables();
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.dispatchResume();

        assertEquals("[resume false, resume true, runnable, pause, resume false]", calls.toString());
    }
}
