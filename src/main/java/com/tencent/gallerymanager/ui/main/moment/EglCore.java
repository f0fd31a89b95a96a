package com.tencent.gallerymanager.ui.main.moment;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import java.util.ArrayList;

/**
 * The moment player's own GL thread. init() runs on the view's render thread and captures its
 * EGL context (currentContext, which the video encoder and decoder share); the thread then gets a
 * context shared with it on a 1x1 pbuffer, so textures loaded by runOnGlThread tasks can be drawn
 * by the view. Tasks posted before init() wait and run once the thread is up.
 */
public class EglCore {

    /** The render thread's context, captured by init(); EGL_NO_CONTEXT before. */
    public EGLContext currentContext = EGL14.EGL_NO_CONTEXT;

    private final ArrayList<Runnable> pending = new ArrayList<>();
    private HandlerThread thread;
    private Handler handler;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    /**
     * Called on the view's render thread once its context is current. The config of the view is
     * not needed here: the shared context picks its own ES 2 pbuffer config.
     */
    public void init(javax.microedition.khronos.egl.EGLConfig viewConfig, View view) {
        final EGLContext shared = EGL14.eglGetCurrentContext();
        synchronized (this) {
            if (thread != null) {
                return;
            }
            currentContext = shared;
            thread = new HandlerThread("moment-gl");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(() -> setUpContext(shared));
            for (Runnable task : pending) {
                handler.post(task);
            }
            pending.clear();
        }
    }

    private void setUpContext(EGLContext shared) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return;
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return;
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, configs[0], shared, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    /** Runs the task on the GL thread, in posting order. */
    public void runOnGlThread(Runnable task) {
        synchronized (this) {
            if (handler == null) {
                pending.add(task);
                return;
            }
            handler.post(task);
        }
    }

    /**
     * Ends the thread once the tasks already posted have run. When called on the GL thread itself
     * (as the player does), the context is torn down right after the current task.
     */
    public void release() {
        synchronized (this) {
            pending.clear();
            if (handler == null) {
                return;
            }
            handler.post(this::tearDown);
            thread.quitSafely();
            handler = null;
            thread = null;
            currentContext = EGL14.EGL_NO_CONTEXT;
        }
    }

    private void tearDown() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglReleaseThread();
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }
}
