/*
 * Connects an SDL native runtime to a surface view that lives inside a host activity. It drives
 * the native thread from lifecycle events and handles text input, screen orientation, commands
 * sent to SDL and an optional hint label. The constructor registers one callback object on the
 * Application. That callback filters lifecycle and focus events down to the activity holding the
 * surface's container, records the wanted native state and calls transNativeState, which moves the
 * current state toward it. The same transition starts the SDL thread on the first successful
 * resume, and quitDestroy later stops that thread and unregisters everything.
 */
package com.bralevik.rcsdk.sdl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralevik.rcsdk.utils.Log;

import java.util.Locale;
import java.util.regex.Pattern;

import org.libsdl.app.HIDDeviceManager;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLControllerManager;
import org.libsdl.app.SDLInputConnection;
import org.libsdl.app.d;

public class SDLHolder {
    private static final String TAG = "SDLHolder";
    protected RTCSurfaceView mSurfaceView;

    /**
     * The current/next pair is a small state machine. Callers only write mNextNativeState, and
     * transNativeState alone advances mCurrentNativeState once the target state's conditions are
     * met.
     */
    protected SDLActivity.d mCurrentNativeState;
    protected SDLActivity.d mNextNativeState;

    protected Thread mSDLThread;
    protected TextView mHintView;
    private DummyEdit mTextEdit;
    private boolean mScreenKeyboardShown = false;
    /**
     * Bound to the main looper so keyboard and view changes requested from other threads run on
     * the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private IWordListener mWordListener;
    private boolean mHasInit = false;
    private boolean mHasExit = false;
    private boolean mHasFocus;
    private boolean mIsResumedCalled;
    private Locale mCurrentLocale;
    SDLActivityCallback mCallback;
    private final SDLCommandHandler mSDLCmdHandler;
    private HIDDeviceManager mHIDDeviceManager;

    /**
     * Stores the listener for a text edit created later, and also hands it at once to any edit and
     * surface view that already exist.
     */
    public void setTextListener(IWordListener listener) {
        this.mWordListener = listener;
        if(mTextEdit != null){
            mTextEdit.setWordListener(listener);
        }
        if(mSurfaceView != null){
            mSurfaceView.setWordListener(listener);
        }
    }

    /**
     * Runs doInit, which registers the lifecycle callbacks only if the view's container already
     * yields an activity. Otherwise hasInit stays false, because no other code shown calls doInit
     * again.
     */
    public SDLHolder(RTCSurfaceView view) {
        mSurfaceView = view;
        mSDLCmdHandler = SDLCommandHandler.newInstance();
        mHIDDeviceManager = HIDDeviceManager.d(mSurfaceView.getContext());
        doInit();
        mHintView = null;
    }

    /**
     * Only the first hint view bound is kept; later calls are ignored until the field is cleared.
     */
    public void bindHintView(TextView hintView) {
        if (mHintView == null) {
            mHintView = hintView;
        }
    }

    /**
     * Does nothing if it already ran or there is no host activity, so the callbacks are never
     * registered twice for one holder.
     */
    private void doInit() {
        Log.d(TAG,"doInit: invoke");

        Activity a = getSurfaceActivity();
        if(mHasInit || a==null)
            return;

        initialize();
        // Anonymous callback whose overrides call back into this holder through SDLHolder.this, so
        // it shares the holder's state fields.
        mCallback = new SDLActivityCallbackImpl(a) {
            // Notifies native code only when the locale actually changes. For example, going from
            // en_US to fr_FR notifies it once, and a later rotation that keeps fr_FR does not
            // notify it again.
            @Override
            void onConfigChanged(@NonNull Configuration configuration) {
                Log.v("SDLActivityCallbackImpl", "onConfigChanged()");
                if(SDLHelper.mBrokenLibs)
                    return;
                if (SDLHolder.this.mCurrentLocale == null
                        || !SDLHolder.this.mCurrentLocale.equals(configuration.locale)) {
                    SDLHolder.this.mCurrentLocale = configuration.locale;
                    SDLActivity.onNativeLocaleChanged();
                }
            }

            @Override
            void onCreate(Activity activity) {
                Log.i("SDLActivityCallbackImpl", "onCreate: invoke");
            }

            @Override
            void onDestroy(Activity activity) {
                Log.i("SDLActivityCallbackImpl", "onDestroy: invoke");
            }

            @Override
            void onMemoryLow() {
                Log.v("SDLActivityCallbackImpl", "onMemoryLow()");
                if(SDLHelper.mBrokenLibs)
                    return;
                SDLActivity.nativeLowMemory();
            }

            // Events from every activity in the application arrive here, so the pause applies only
            // when the event's activity owns the surface's container. When SDLActivity.f is set,
            // pausing moves to onStop instead.
            @Override
            public void onPause(Activity activity) {
                Log.i("SDLActivityCallbackImpl", "onPause: invoke");
                if(SDLHolder.this.mHIDDeviceManager != null){
                    SDLHolder.this.mHIDDeviceManager.t(true);
                }
                RTCSurfaceView surfaceView = SDLHolder.this.mSurfaceView;
                if (surfaceView != null && surfaceView.getCurrentContainer() != null
                        && surfaceView.getCurrentContainer().getActivity() == activity
                        && !SDLActivity.f) {
                    SDLHolder.this.pauseNativeThread();
                }
            }

            @Override
            public void onResume(Activity activity) {
                Log.i("SDLActivityCallbackImpl", "onResume: invoke");
                if(SDLHolder.this.mHIDDeviceManager != null){
                    SDLHolder.this.mHIDDeviceManager.t(false);
                }
                RTCSurfaceView surfaceView = SDLHolder.this.mSurfaceView;
                if (surfaceView != null && surfaceView.getCurrentContainer() != null
                        && surfaceView.getCurrentContainer().getActivity() == activity
                        && !SDLActivity.f) {
                    SDLHolder.this.resumeNativeThread();
                }
            }

            // This pair mirrors onPause/onResume for the case where SDLActivity.f is true, so that
            // only one of the two pairs drives the native thread.
            @Override
            public void onStart(Activity activity) {
                Log.i("SDLActivityCallbackImpl", "onStart: invoke");
                RTCSurfaceView surfaceView = SDLHolder.this.mSurfaceView;
                if (surfaceView != null && surfaceView.getCurrentContainer() != null
                        && surfaceView.getCurrentContainer().getActivity() == activity
                        && SDLActivity.f) {
                    SDLHolder.this.resumeNativeThread();
                }
            }

            @Override
            public void onStop(Activity activity) {
                Log.i("SDLActivityCallbackImpl", "onStop: invoke");
                RTCSurfaceView surfaceView = SDLHolder.this.mSurfaceView;
                if (surfaceView != null && surfaceView.getCurrentContainer() != null
                        && surfaceView.getCurrentContainer().getActivity() == activity
                        && SDLActivity.f) {
                    SDLHolder.this.pauseNativeThread();
                }
            }

            // Focus gain always asks for RESUMED. Focus loss tells native code first and then
            // pauses only when SDLActivity.f is false, because in the other case onStop handles
            // the pause.
            @Override
            void onWndFocusChanged(Activity activity, boolean hasFocus) {
                Log.v("SDLActivityCallbackImpl", "onWndFocusChanged(): " + hasFocus);
                if(SDLHelper.mBrokenLibs)
                    return;
                RTCSurfaceView surfaceView = SDLHolder.this.mSurfaceView;
                if (surfaceView != null && surfaceView.getCurrentContainer() != null
                        && surfaceView.getCurrentContainer().getActivity() == activity) {
                    Log.v("SDLActivityCallbackImpl", "onWndFocusChanged() match Activity: " + hasFocus);
                    SDLHolder.this.mHasFocus = hasFocus;
                    if (hasFocus) {
                        SDLHolder.this.mNextNativeState = SDLActivity.d.RESUMED;
                        SDLActivity.i().d();
                        SDLHolder.this.transNativeState();
                        SDLActivity.nativeFocusChanged(true);
                    } else {
                        SDLActivity.nativeFocusChanged(false);
                        if (!SDLActivity.f) {
                            SDLHolder.this.mNextNativeState = SDLActivity.d.PAUSED;
                            SDLHolder.this.transNativeState();
                        }
                    }
                }
            }
        };
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            a.getApplication().registerActivityLifecycleCallbacks(mCallback);
        }else {
            a.getApplication().registerActivityLifecycleCallbacks(mCallback);
        }
        // Registering as component callbacks is what delivers the configuration and low-memory
        // events above.
        a.getApplication().registerComponentCallbacks(mCallback);
        mHasInit = true;
    }

    /**
     * Starts in INIT with focus and resume assumed true, so the first RESUMED request waits only
     * on surface readiness and the real window focus.
     */
    private void initialize() {
        this.mSDLThread = null;
        this.mIsResumedCalled = true;
        this.mHasFocus = true;
        this.mNextNativeState = SDLActivity.d.INIT;
        this.mCurrentNativeState = this.mNextNativeState;
    }


    public Context getContext(){
        return this.mSurfaceView.getContext();
    }

    /**
     * The returned surface may exist but be invalid before the view's surface is created; the log
     * records which case applies.
     */
    public Surface getNativeSurface() {
        Surface s = this.mSurfaceView.getHolder().getSurface();
        Log.i(TAG, "getNativeSurface surface:"+s+", isValid:"+( s==null ? null:s.isValid() ));
        return s;
    }

    /**
     * Returns null whenever the view is not attached to a container; callers must handle that.
     */
    public Activity getSurfaceActivity(){
        if(mSurfaceView.getCurrentContainer()==null){
            return null;
        }
        Activity a = mSurfaceView.getCurrentContainer().getActivity();
        Log.i(TAG,"getSurfaceActivity activity:"+a);
        return a;
    }

    public boolean hasExit(){
        return this.mHasExit;
    }

    public boolean hasInit(){
        return this.mHasInit;
    }




    /**
     * Posting only when an edit exists avoids a hide before any keyboard was ever shown, since
     * hideSoftKeyboard needs mTextEdit.
     */
    public void hideTextInput(){
        Log.i(TAG, "hideTextInput: invoke");
        // This has to be on UiThread to see updates properly for onscreen keyboard.
        if(mTextEdit != null) {
            mHandler.post(() -> hideSoftKeyboard());
        }
    }

    /**
     * Releases the HID manager and detaches the callbacks before the native shutdown. This way no
     * lifecycle event can call back into a native layer that is being torn down.
     */
    public void quitDestroy(Application application){
        if(this.mHIDDeviceManager != null){
            HIDDeviceManager.s(this.mHIDDeviceManager);
            this.mHIDDeviceManager = null;
        }
        if (this.mCallback != null) {
            this.mCallback.dispose();
            application.unregisterActivityLifecycleCallbacks(mCallback);
            application.unregisterComponentCallbacks(mCallback);
        }

        // With broken libraries the native calls are skipped, and mHasExit stays false.
        if(SDLHelper.mBrokenLibs)
            return;

        // Quit is sent first so that the native loop can return; join then blocks the caller until
        // the SDL thread ends.
        if (SDLHolder.this.mSDLThread != null) {
            Log.i(TAG, "onDestroy: Try end SDL thread...");
            // Send Quit event to "The loop"
            SDLActivity.nativeSendQuit();
            try {
                mSDLThread.join();
            } catch (Exception e) {
                Log.v(TAG, "Problem stopping SDLThread: " + e);
            }
            Log.d(TAG, "onDestroy: Exit SDL thread success.");
        }

        SDLActivity.nativeQuit();

        mHasExit = true;
        mSDLThread = null;
    }

    /**
     * Queues the command on the command handler and reports whether it was enqueued. Only command
     * 2 can make this call block, for up to 500 ms.
     */
    public boolean sendCommand(int command, Object data) {

        Log.d(TAG, "sendCommand: cmd="+command+", data="+data);

        Message msg = mSDLCmdHandler.obtainMessage();
        msg.what = command;
        msg.obj = data;
        boolean result = mSDLCmdHandler.sendMessage(msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && command == 2) {
            // Ensure we don't return until the resize has actually happened,
            // or 500ms have passed.

            boolean bShouldWait = false;

            Activity a = getSurfaceActivity();
            if (data instanceof Integer && a != null) {
                Display display = ((WindowManager)a.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics realMetrics = new DisplayMetrics();
                display.getRealMetrics(realMetrics);

                // The view counts as fullscreen when its size equals the display's real pixel
                // size, for example 1080x2400 for both.
                boolean bFullscreen = (realMetrics.widthPixels == SDLHolder.this.mSurfaceView.getWidth()) &&
                        (realMetrics.heightPixels == SDLHolder.this.mSurfaceView.getHeight());

                // After this flip the wait happens when data is 1 and the view is smaller than the
                // display, or when data is any other integer and the view already fills it. The
                // wait ends early if something notifies the d.a() monitor.
                if ((((Integer) data).intValue() == 1)) {
                    bFullscreen = !bFullscreen;
                }
                bShouldWait = bFullscreen;
            }

            if (bShouldWait && d.a() != null) {
                synchronized (d.a()) {
                    try {
                        d.a().wait(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps SDL-style hint words plus the window size to an Android requested orientation. The hint
     * must not be null, since contains is called on it directly.
     */
    public void setOrientation(int w, int h, boolean resizable, String hint) {

        Activity activity = getSurfaceActivity();
        if(activity == null)
            return;

        int orientation_landscape = -1;
        int orientation_portrait = -1;


        /* If set, hint "explicitly controls which UI orientations are allowed". */
        if (hint.contains("LandscapeRight") && hint.contains("LandscapeLeft")) {
            orientation_landscape = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (hint.contains("LandscapeRight")) {
            orientation_landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (hint.contains("LandscapeLeft")) {
            orientation_landscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        if (hint.contains("Portrait") && hint.contains("PortraitUpsideDown")) {
            orientation_portrait = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (hint.contains("Portrait")) {
            orientation_portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (hint.contains("PortraitUpsideDown")) {
            orientation_portrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }

        // Each mode is allowed when its hint set a value. For example, hint "LandscapeLeft" allows
        // only landscape, so a resizable window gets REVERSE_LANDSCAPE.
        boolean is_landscape_allowed = (orientation_landscape != -1);
        boolean is_portrait_allowed = (orientation_portrait != -1);
        int req = -1; /* Requested orientation */

        /*  No valid hint, nothing is explicitly allowed. */
        if (!is_portrait_allowed && !is_landscape_allowed) {
            // An empty hint on a fixed 1280x720 window gives SENSOR_LANDSCAPE, while on a fixed
            // 720x1280 window it gives SENSOR_PORTRAIT.
            if (resizable) {
                /* All orientations are allowed. */
                req = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            } else {
                /* Fixed window and nothing specified. Get orientation from w/h. */
                if (w > h) {
                    req = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    req = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                }
            }
        } else {
            if (resizable) {
                if (is_portrait_allowed && is_landscape_allowed) {
                    req = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                } else if (is_portrait_allowed) {
                    req = orientation_portrait;
                } else { /* if (is_landscape_allowed) */
                    req = orientation_landscape;
                }
            } else {
                // With both modes allowed on a fixed window, a wider-than-tall size such as
                // 1280x720 makes this true and picks orientation_landscape.
                boolean portrait = w > h;
                if (is_portrait_allowed && is_landscape_allowed) {
                    req = portrait ? orientation_landscape : orientation_portrait;
                } else if (is_portrait_allowed) {
                    req = orientation_portrait;
                } else { /* if (is_landscape_allowed) */
                    req = orientation_landscape;
                }
            }
        }

        Log.v("SDLHolder", "setOrientation() requestedOrientation=" + req + " width=" + w +" height="+ h +" resizable=" + resizable + " hint=" + hint);
        activity.setRequestedOrientation(req);
    }


    /**
     * Creates the edit lazily, the first time, in the surface view's parent, which must be a
     * ViewGroup that accepts FrameLayout params. Later calls only move and resize the same
     * instance.
     */
    @SuppressWarnings("deprecation")
    private void showSoftKeyboard(FrameLayout.LayoutParams params) {
        if(mTextEdit == null){
            mTextEdit = new DummyEdit(d.a());
            if(mWordListener != null){
                mTextEdit.setWordListener(mWordListener);
            }
            ((ViewGroup)mSurfaceView.getParent()).addView(mTextEdit, params);
        }else{
            mTextEdit.setLayoutParams(params);
        }

        mTextEdit.setVisibility(View.VISIBLE);
        // The edit must hold focus before showSoftInput, or the input method has no target view to
        // attach to.
        mTextEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) d.a().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(mTextEdit, 0);
    }


    /**
     * Shrinks the edit to 0x0 instead of removing it, so showSoftKeyboard can reuse it, and gives
     * focus back to the surface view.
     */
    private void hideSoftKeyboard() {
        mTextEdit.setLayoutParams(new FrameLayout.LayoutParams(0,0));
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
        mSurfaceView.requestFocus();
        mScreenKeyboardShown = false;
    }

    /**
     * Turns the SDL text rectangle into layout params and shows the keyboard on the main thread.
     * mScreenKeyboardShown is set before that posted work runs.
     */
    public void showTextInput(int x, int y, int w, int h) {
        Log.i(TAG,"showTextInput: invoke");

        // The width is at least 1. The height gains 15 and is at least 1: h=-20 gives h+15=-5, so
        // h becomes -14 and then 1, while h=10 becomes 25.
        if (w <= 0) {
            w = 1;
        }
        if (h + 15 <= 0) {
            h = -14;
        }
        h += 15;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;

        mHandler.post(() -> showSoftKeyboard(params));
        mScreenKeyboardShown = true;
    }

    /**
     * The flags are recorded even with broken libraries, so the state stays consistent if
     * transitions are attempted later.
     */
    private void pauseNativeThread() {
        this.mNextNativeState = SDLActivity.d.PAUSED;
        this.mIsResumedCalled = false;
        if(SDLHelper.mBrokenLibs)
            return;
        transNativeState();
    }

    private void resumeNativeThread() {
        this.mNextNativeState = SDLActivity.d.RESUMED;
        this.mIsResumedCalled = true;
        if(SDLHelper.mBrokenLibs)
            return;
        transNativeState();
    }

    /**
     * Moves mCurrentNativeState to mNextNativeState if its conditions hold. A RESUMED request that
     * cannot be met leaves the current state unchanged, so a later call with the same target can
     * still complete it.
     */
    public void transNativeState(){
        Log.v(TAG, "transNativeState: invoke | Next="+this.mNextNativeState+", Cur="+this.mCurrentNativeState);
        if(this.mNextNativeState == this.mCurrentNativeState){
            return;
        }
        if(this.mNextNativeState == SDLActivity.d.INIT){
            this.mCurrentNativeState = this.mNextNativeState;
            return;
        }
        // nativePause is sent only once the native thread exists; before that, only the view's
        // pause handling runs.
        if(this.mNextNativeState == SDLActivity.d.PAUSED) {
            if (this.mSDLThread != null) {
                SDLActivity.nativePause();
            }

            if(this.mSurfaceView != null){
                this.mSurfaceView.handlePause();
            }
            this.mCurrentNativeState = this.mNextNativeState;
            return;
        }

        // The focus is read again from the host activity rather than trusted from the cached
        // field.
        if(this.mNextNativeState == SDLActivity.d.RESUMED) {
            this.mHasFocus = getSurfaceActivity().hasWindowFocus();
            Log.d(TAG, "transNativeState: ready="+this.mSurfaceView.mIsSurfaceReady+", focus="+this.mHasFocus+", resumed="+this.mIsResumedCalled);
            // Resuming needs three things: a ready surface, window focus and a lifecycle resume. A
            // missing one returns without changing state.
            if (!this.mSurfaceView.mIsSurfaceReady || !this.mHasFocus || !this.mIsResumedCalled) {
                return;
            }
            // The first successful resume creates and starts the SDL thread for the current
            // container and enables the accelerometer. Each later resume uses nativeResume
            // instead.
            if (this.mSDLThread == null) {
                // This is the entry point to the C app.
                // Start up the C app thread and enable sensor input for the first time

                this.mSDLThread = new Thread(new SDLRunnable(this.mSurfaceView.getCurrentContainer()), "SDLThread");
                this.mSurfaceView.enableSensor(Sensor.TYPE_ACCELEROMETER, true);

                mSDLThread.start();
            } else {
                SDLActivity.nativeResume();
            }

            mSurfaceView.handleResume();
            this.mCurrentNativeState = this.mNextNativeState;
            return;
        }
    }

    /**
     * A null or empty hint hides the label and clears its text; any other hint shows it. Nothing
     * happens before a hint view is bound.
     */
    public void updateHint(String hint) {
        if (mHintView == null) {
            return;
        }
        if (TextUtils.isEmpty(hint)) {
            mHintView.setVisibility(View.GONE);
            mHintView.setText("");
        } else {
            if (mHintView.getVisibility() != View.VISIBLE) {
                mHintView.setVisibility(View.VISIBLE);
            }
            mHintView.setText(hint);
        }
    }

    /**
     * An invisible-when-hidden EditText that gives the soft keyboard a focus target and forwards
     * hardware keys and text changes to SDL.
     */
    class DummyEdit extends EditText implements View.OnKeyListener {
        private IWordListener iWordListener;
        SDLInputConnection ic;
        private Pattern cjkPunctuationPattern = Pattern.compile("[\u4E00-\u9FA5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]");
        public DummyEdit(Context context) {
            super(context);
            setFocusableInTouchMode(true);
            setFocusable(true);
            setOnKeyListener(this);
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }

        /**
         * Checks in order: game controller, then keyboard, then mouse. Returning false leaves the
         * event to the system, and BACK from a keyboard always goes there.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // onKey in DummyEdit is ONLY used to pass hardware key event
            int id = event.getDeviceId();
            int source = event.getSource();
            Log.i("MINTZ_TEST", "SDLHolder onKey  keyCode:" + keyCode +" ; event:" + event);
            // When the event has no source, the device's declared sources are used so the checks
            // below can still classify it.
            if (source == InputDevice.SOURCE_UNKNOWN) {
                InputDevice device = InputDevice.getDevice(id);
                if (device != null) {
                    source = device.getSources();
                }
            }

            // A controller event counts as handled only when the native pad call returns 0;
            // otherwise it falls through to the keyboard check.
            if (SDLControllerManager.c(id)) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (SDLControllerManager.onNativePadDown(id, keyCode) == 0) {
                        return true;
                    }
                } else if ((event.getAction() == KeyEvent.ACTION_UP)) {
                    if (SDLControllerManager.onNativePadUp(id, keyCode) == 0) {
                        return true;
                    }
                }
            }

            if ((source & InputDevice.SOURCE_KEYBOARD) != 0) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i(TAG, "ignore back pass to SDL");
                    return false;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Key-downs matching SDLActivity.n are committed as their Unicode character
                    // instead of as a key press. Their key-ups are then consumed so that no
                    // unpaired release reaches SDL.
                    if (SDLActivity.n(event)) {
                        SDLInputConnection.nativeCommitText(String.valueOf((char) event.getUnicodeChar()), 1);
                        return true;
                    }

                    if (SDLActivity.onNativeKeyDown(keyCode)) return true;
                    Log.i(TAG,"[Tips] return false");
                    return false;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (SDLActivity.n(event)) {
                        return true;
                    }
                    SDLActivity.onNativeKeyUp(keyCode);
                    return true;
                }
            }

            if ((source & InputDevice.SOURCE_MOUSE) != 0) {
                // on some devices key events are sent for mouse BUTTON_BACK/FORWARD presses
                // they are ignored here because sending them as mouse input to SDL is messy
                if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_FORWARD)) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                        case KeyEvent.ACTION_UP:
                            // mark the event as handled or it will be handled by system
                            // handling KEYCODE_BACK by system will call onBackPressed()
                            return true;
                    }
                }
            }

            return false;
        }

        /**
         * Reports each change to the holder's word listener as inserted text plus the count of
         * characters it replaced. Typing "c" after "ab" gives ("c", 0), and deleting two
         * characters gives (null, 2).
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(count>0){
                CharSequence word = s.subSequence(start, start+count);
                Log.i("onTextChanged", "addTextChange: "+word+" deleteLength: "+before);
                if(mWordListener!=null){
                    mWordListener.onWordCommit(word, before);
                }
            }else if(before>0){
                if(mWordListener!=null){
                    mWordListener.onWordCommit(null, before);
                }
            }
        }

        /**
         * The pre-IME hook sees BACK before the input method consumes it, which makes it the point
         * to tell SDL that keyboard focus is lost.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Releasing BACK while the text edit is visible means the keyboard is being dismissed
            if (event.getAction()==KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && mTextEdit != null && mTextEdit.getVisibility() == View.VISIBLE) {
                SDLActivity.onNativeKeyboardFocusLost();
            }
            return super.onKeyPreIme(keyCode, event);
        }

        /**
         * The listener is always stored, but it reaches the input connection only when ic is set;
         * the result says whether that happened.
         */
        public boolean setWordListener(IWordListener listener) {
            iWordListener = listener;
            if (ic == null) {
                Log.e(TAG,"setWordListener ic is null!");
                return false;
            } else {
                Log.i(TAG,"setWordListener success");
                ic.a(iWordListener);
                return true;
            }
        }
    }

    /**
     * Receives committed text and the number of characters it replaces; a null sequence means only
     * deletion.
     */
    public interface IWordListener{
        void onWordCommit(CharSequence sequence, int deleteLength);
    }

}
