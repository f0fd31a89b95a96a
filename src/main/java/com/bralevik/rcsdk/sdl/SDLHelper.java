/*
 * Static facade around one shared SDLHolder that wires the SDL native runtime to an Android view.
 * initSDL loads the native libraries named in SDL_LIBS and records any failure in mBrokenLibs.
 * bindAndroidWindow creates or reuses the holder for a RTCSurfaceView and reports the surface as
 * created. Most other methods forward to that holder and log and return a failure value while no
 * holder exists. getMainSharedObject, getArguments and getMainFunction report the native library
 * path, the argument list and the entry symbol name.
 */
package com.bralevik.rcsdk.sdl;

import android.app.Activity;
import android.content.Intent;
import android.view.Surface;
import android.widget.TextView;

import androidx.annotation.UiThread;

import com.bralevik.rcsdk.RCSdk;
import com.bralevik.rcsdk.utils.Log;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.d;

/**
 * Description: 对SDL相关功能的再次封装
 */
public class SDLHelper {

    private static final String TAG ="SDLHelper";

    /**
     * Stays null until bindAndroidWindow runs; every forwarding method checks it first.
     */
    public static SDLHolder sSDLHolder;
    /**
     * Starts true, so the libraries count as broken until initSDL loads every entry without
     * throwing.
     */
    public static boolean mBrokenLibs = true;


    /**
     * Libraries are loaded in array order, and the last entry is the one getMainSharedObject
     * reports.
     */
    private static String[] SDL_LIBS = {
            "MediaEngine" ,
            "main"
    };

    /**
     * Returns false and does not keep the listener when no holder is bound yet, so callers must
     * bind a window first.
     */
    public static boolean setSDLWordListener(SDLHolder.IWordListener textListener) {
        if (sSDLHolder == null) {
            Log.e(TAG, "setSDLWordListener: Holder is null");
            return false;
        }
        sSDLHolder.setTextListener(textListener);
        return true;
    }

    public static void setSDLLibs(String[] libs) {
        // Only the array reference is replaced; the next initSDL and getMainSharedObject read it.
        // An empty array lets initSDL succeed while loading nothing, and makes getMainSharedObject
        // fall back to libmain.so.
        SDL_LIBS = libs;
    }

    public static void bindHintView(TextView hintView) {
        if (sSDLHolder == null) {
            Log.e(TAG, "bindHintView: Holder is null");
            return;
        }
        sSDLHolder.bindHintView(hintView);
    }

    public static void initSDL() {
        Log.d(TAG, "initSDL: invoke, size:" + SDL_LIBS.length);
        // The first Throwable from any entry ends the loop, so later libraries are not attempted
        // and mBrokenLibs stays true.
        try {
            for (String lib : SDL_LIBS){
                d.c(lib);
            }
            mBrokenLibs = false;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "loadSDLLibs: UnsatisfiedLinkError - " + e.getMessage());
            mBrokenLibs = true;
        } catch (Throwable e) {
            Log.e(TAG, "loadSDLLibs: " + e.getMessage());
            mBrokenLibs = true;
        }
        if (mBrokenLibs) {
            Log.e(TAG, "initSDL: SDL libs broken");
            return;
        }
        // Reached only when every library loaded.
        d.e();
        d.b();
    }

    /**
     * 绑定Android窗口视图
     *
     * @param mSurfaceView Android绑定视图View
     */
    public static void bindAndroidWindow(RTCSurfaceView mSurfaceView) {
        Log.d(TAG, "bindAndroidWindow: invoke");
        // A new holder replaces one that is missing, not yet initialised or already exited;
        // otherwise the existing holder is kept and only its view is swapped on the next line.
        if (sSDLHolder == null || !sSDLHolder.hasInit() || sSDLHolder.hasExit()) {
            sSDLHolder = new SDLHolder(mSurfaceView);
        }
        sSDLHolder.mSurfaceView = mSurfaceView;
        d.d(mSurfaceView.getContext());
        SDLActivity.onNativeSurfaceCreated();

    }


    /**
     * 解绑Android窗口（Surface）
     */

    public static void unbindAndroidWindow() {
        Log.d(TAG, "unbindAndroidWindow: invoke");
        if (sSDLHolder == null) {
            Log.w(TAG, "unbindAndroidWindow: Holder is null");
            return;
        }
        // The native state is paused first, then the surface is marked not ready, and only then is
        // the native side told the surface is gone.
        changeSDLState(SDLActivity.d.PAUSED);
        sSDLHolder.mSurfaceView.mIsSurfaceReady = false;
        SDLActivity.onNativeSurfaceDestroyed();
        Log.d(TAG, "unbindAndroidWindow: after onNativeSurfaceDestroyed");
    }

    public static void changeSDLState(SDLActivity.d state) {
        if (sSDLHolder == null) {
            Log.e(TAG, "changeSDLState: Holder is null");
            return;
        }
        // The target state is stored before transNativeState, which acts on mNextNativeState.
        sSDLHolder.mNextNativeState = state;
        sSDLHolder.transNativeState();
    }


    public static void createSurfaceNative() {
        Log.d(TAG, "createSurfaceNative: invoke");
        SDLActivity.onNativeSurfaceChanged();
    }

    public static Surface getNativeSurface() {
        // Returns null instead of a surface when no holder is bound.
        if (sSDLHolder == null) {
            Log.e(TAG, "getNativeSurface: Holder is null");
            return null;
        }
        return sSDLHolder.getNativeSurface();
    }



    public static boolean sendSDLCmd(int cmd, Object data) {
        if (sSDLHolder == null) {
            Log.e(TAG, "sendSDLCmd: Holder is null");
            return false;
        }
        return sSDLHolder.sendCommand(cmd, data);
    }

    /**
     * 通过绑定视图的上下文启动Activity
     *
     * @param intent 即将启动的Activity的Intent
     * @return 错误码：0 成功，-1 失败
     */
    public static int startActivity(Intent intent) {
        // Returns -1 for a null intent, a missing holder or any Exception from startActivity, such
        // as ActivityNotFoundException.
        if (intent == null) {
            return -1;
        }
        if (sSDLHolder == null) {
            Log.e(TAG, "startActivity: Holder is null");
            return -1;
        }
        try {
            sSDLHolder.mSurfaceView.getContext().startActivity(intent);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 在绑定视图所在Activity的UI线程上运行
     *
     * @param runnable 待运行的任务
     * @return 错误码：0 成功，-1 失败
     */
    public static int runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return -1;
        }
        if (sSDLHolder == null) {
            Log.e(TAG, "startActivity: Holder is null");
            return -1;
        }
        try {
            // If getSurfaceActivity returns null, the NullPointerException is caught and the
            // method returns -1.
            sSDLHolder.getSurfaceActivity().runOnUiThread(runnable);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 解绑Android窗口并释放 SDL 运行时资源
     */
    public static void quitDestroy() {
        // Unbinding runs even without a holder, where it only logs a warning; the release step
        // needs a holder and receives the application context.
        unbindAndroidWindow();
        if (sSDLHolder != null) {
            sSDLHolder.quitDestroy(RCSdk.getApplication());
        }
    }

    @UiThread
    public static void updateHint(String info) {
        if (sSDLHolder == null) {
            Log.e(TAG, "updateHint: Holder is null");
            return;
        }
        sSDLHolder.updateHint(info);
    }


    public static void manualBackButton() {
        if (sSDLHolder == null) {
            Log.e(TAG, "manualBackButton: Holder is null");
            return;
        }
        final Activity activity = sSDLHolder.getSurfaceActivity();
        // onBackPressed is posted to the UI thread because this may be called from another thread,
        // and it is skipped for a missing or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }
    }

    public static void setOrientationBis(int width, int height, boolean orientation, String hint) {
        if (sSDLHolder == null) {
            Log.e(TAG, "setOrientationBis: Holder is null");
            return;
        }
        sSDLHolder.setOrientation(width, height, orientation, hint);
    }


    public static void setScreenResolution(int surfaceW, int surfaceH, int rWidth,int rHeight,float rRate){
        Log.d(TAG, "setScreenResolution: invoke");
        // The sizes and rate are handed to native code before the resize notification, so the
        // resize uses the new values.
        SDLActivity.nativeSetScreenResolution(surfaceW,surfaceH,rWidth,rHeight,rRate);
        SDLActivity.onNativeResize();
    }

    public static String getMainSharedObject() {
        if (sSDLHolder == null) {
            Log.e(TAG, "getMainSharedObject: Holder is null");
            return null;
        }

        String library;
        // With the default array {"MediaEngine", "main"}, the last entry gives "libmain.so", and
        // the result is nativeLibraryDir + "/libmain.so".
        if (SDL_LIBS.length > 0) {
            library = "lib" + SDL_LIBS[SDL_LIBS.length - 1] + ".so";
        } else {
            library = "libmain.so";
        }

        return sSDLHolder.getContext().getApplicationInfo().nativeLibraryDir + "/" + library;
    }


    public static String[] getArguments() {
        // The native entry receives an empty argument list, and getMainFunction supplies its
        // symbol name.
        return new String[0];
    }

    public static String getMainFunction() {
        return "SDL_main";
    }
}
