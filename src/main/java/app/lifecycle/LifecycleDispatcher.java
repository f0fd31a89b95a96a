/*
 * Fans out an activity's lifecycle events to registered listeners held through weak references, so
 * a listener that is only referenced here can be collected. A second list tracks which listeners
 * have been resumed since the last pause. That list drives the flag passed to onResume and decides
 * who gets doResumeRunnable when resume work is posted to the UI thread. Destroy empties the
 * listener list, so listeners must register again after it. Each dispatch walks the live list
 * directly.
 */
package app.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.MainThread;

import app.framework.core.ui.page.UiThreadRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class LifecycleDispatcher {
    /**
     * Registered listeners in insertion order; entries whose referent was collected stay until
     * destroy clears the list.
     */
    private ArrayList<WeakReference<LifecycleListener>> listeners = new ArrayList<>();
    /**
     * Listeners that have received onResume since the last dispatchPause; cleared on pause but not
     * on destroy or remove.
     */
    private ArrayList<WeakReference<LifecycleListener>> resumedListeners = new ArrayList<>();

    public LifecycleDispatcher() {
        // the state is only set as a local value and never kept
        LifecycleListener.LifecycleState state = LifecycleListener.LifecycleState.INITIALIZED;
    }

    /**
     * Matches by equals, skipping collected references.
     */
    private boolean isListenerResumed(LifecycleListener lifecycleListener) {
        Iterator<WeakReference<LifecycleListener>> it = resumedListeners.iterator();
        while (it.hasNext()) {
            LifecycleListener resumedListener = it.next().get();
            if (resumedListener != null && resumedListener.equals(lifecycleListener)) {
                return true;
            }
        }
        return false;
    }

    @MainThread
    public void addListener(LifecycleListener lifecycleListener) {
        // A listener equal to one already registered is ignored, so registering twice still gives
        // one callback per event.
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<LifecycleListener> next = it.next();
            LifecycleListener lifecycleListener2 = next.get();
            if (lifecycleListener2 != null && lifecycleListener2.equals(lifecycleListener)) {
                return;
            }
        }
        listeners.add(new WeakReference<>(lifecycleListener));
    }

    /**
     * Compares with equals, so an equal but different object also counts as present.
     */
    public boolean hasListener(LifecycleListener lifecycleListener) {
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<LifecycleListener> next = it.next();
            LifecycleListener lifecycleListener2 = next.get();
            if (lifecycleListener2 != null && lifecycleListener2.equals(lifecycleListener)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The check runs when the runnable executes on the UI thread, not when it is posted, so only
     * listeners resumed at that moment get doResumeRunnable.
     */
    public void postResumeRunnables() {
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    WeakReference weakReference = (WeakReference) it.next();
                    LifecycleListener lifecycleListener = (LifecycleListener) weakReference.get();
                    if (lifecycleListener != null && isListenerResumed(lifecycleListener)) {
                        lifecycleListener.doResumeRunnable();
                    }
                }
            }
        });
    }

    @MainThread
    public void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        // Callbacks must not add or remove listeners, since the list is iterated directly and
        // ArrayList's iterator would throw ConcurrentModificationException.
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = it.next().get();
            if (lifecycleListener != null) {
                lifecycleListener.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @MainThread
    public void dispatchCreate(Bundle bundle) {
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = it.next().get();
            if (lifecycleListener != null) {
                lifecycleListener.onCreate(bundle);
            }
        }
        LifecycleListener.LifecycleState state = LifecycleListener.LifecycleState.CREATED;
    }

    @MainThread
    public void dispatchDestroy() {
        // Every live listener gets onDestroy first; only then is the whole list emptied.
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = it.next().get();
            if (lifecycleListener != null) {
                lifecycleListener.onDestroy();
            }
        }
        LifecycleListener.LifecycleState state = LifecycleListener.LifecycleState.DESTROYED;
        listeners.clear();
    }

    @MainThread
    public void dispatchNewIntent(Intent intent) {
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = it.next().get();
            if (lifecycleListener != null) {
                lifecycleListener.onNewIntent(intent);
            }
        }
    }

    @MainThread
    public void dispatchPause() {
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = it.next().get();
            if (lifecycleListener != null) {
                lifecycleListener.onPause();
            }
        }
        // A paused listener is no longer resumed; its next onResume gets false again.
        resumedListeners.clear();
        LifecycleListener.LifecycleState state = LifecycleListener.LifecycleState.PAUSED;
    }

    @MainThread
    public void dispatchResume() {
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = it.next().get();
            if (lifecycleListener != null) {
                // The flag tells each listener whether it is in resumedListeners, that is whether
                // it was resumed already with no pause since.
                lifecycleListener.onResume(isListenerResumed(lifecycleListener));
                // Checked again after the callback, so a listener already recorded isn't added a
                // second time.
                if (!isListenerResumed(lifecycleListener)) {
                    resumedListeners.add(new WeakReference<>(lifecycleListener));
                }
            }
        }
        LifecycleListener.LifecycleState state = LifecycleListener.LifecycleState.RESUMED;
    }

    @MainThread
    public void dispatchStart() {
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = it.next().get();
            if (lifecycleListener != null) {
                lifecycleListener.onStart();
            }
        }
        LifecycleListener.LifecycleState state = LifecycleListener.LifecycleState.STARTED;
    }

    @MainThread
    public void dispatchStop() {
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = it.next().get();
            if (lifecycleListener != null) {
                lifecycleListener.onStop();
            }
        }
        LifecycleListener.LifecycleState state = LifecycleListener.LifecycleState.STOPPED;
    }

    @MainThread
    public void removeListener(LifecycleListener lifecycleListener) {
        WeakReference<LifecycleListener> weakReference;
        Iterator<WeakReference<LifecycleListener>> it = listeners.iterator();
        while (true) {
            if (!it.hasNext()) {
                weakReference = null;
                break;
            }
            weakReference = it.next();
            LifecycleListener lifecycleListener2 = weakReference.get();
            if (lifecycleListener2 != null && lifecycleListener2.equals(lifecycleListener)) {
                break;
            }
        }
        if (weakReference != null) {
            listeners.remove(weakReference);
        }
    }
}
