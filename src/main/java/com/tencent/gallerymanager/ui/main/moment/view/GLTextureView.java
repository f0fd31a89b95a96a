package com.tencent.gallerymanager.ui.main.moment.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView drawn by a renderer on its own GL thread, like GLSurfaceView: the thread makes an
 * EGL context on the view's surface, calls the renderer when the surface is created or resized,
 * and draws a frame when asked (requestRender) or continuously, swapping when onDrawFrame returns
 * true. Tasks can be run on the GL thread (queueEvent / runOnGlThread).
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        /** Draws one frame; returns whether the frame should be shown (swapped). */
        boolean onDrawFrame(GL10 gl);

        /** The view left its window and its GL thread ended (when setIsNeedDetach(true)). */
        void onViewDetached();
    }

    private Renderer renderer;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private int clientVersion = 2;
    private boolean preserveEGLContextOnPause;
    private boolean needDetach = true;
    private GLThread glThread;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        this.clientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        requestRender();
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        this.preserveEGLContextOnPause = preserve;
    }

    /** Whether leaving the window ends the GL thread and tells the renderer (onViewDetached). */
    public void setIsNeedDetach(boolean needDetach) {
        this.needDetach = needDetach;
    }

    public void requestRender() {
        GLThread thread = glThread;
        if (thread != null) {
            thread.requestRender();
        }
    }

    public void queueEvent(Runnable task) {
        GLThread thread = glThread;
        if (thread != null) {
            thread.queueEvent(task);
        }
    }

    public void runOnGlThread(Runnable task) {
        queueEvent(task);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (glThread == null) {
            glThread = new GLThread(surface);
            glThread.start();
        }
        glThread.onSizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (glThread != null) {
            glThread.onSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (glThread != null) {
            GLThread thread = glThread;
            thread.requestExit();
            glThread = null;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        if (needDetach && renderer != null) {
            renderer.onViewDetached();
        }
        super.onDetachedFromWindow();
    }

    private class GLThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private final Object lock = new Object();
        private final ArrayList<Runnable> events = new ArrayList<>();
        private boolean exit;
        private boolean renderRequested = true;
        private boolean sizeChanged;
        private int width;
        private int height;

        private EGL10 egl;
        private EGLDisplay display;
        private EGLConfig config;
        private EGLContext context;
        private EGLSurface surface;

        GLThread(SurfaceTexture surfaceTexture) {
            super("GLTextureView");
            this.surfaceTexture = surfaceTexture;
        }

        void onSizeChanged(int w, int h) {
            synchronized (lock) {
                width = w;
                height = h;
                sizeChanged = true;
                renderRequested = true;
                lock.notifyAll();
            }
        }

        void requestRender() {
            synchronized (lock) {
                renderRequested = true;
                lock.notifyAll();
            }
        }

        void queueEvent(Runnable task) {
            synchronized (lock) {
                events.add(task);
                lock.notifyAll();
            }
        }

        void requestExit() {
            synchronized (lock) {
                exit = true;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            if (!initEgl()) {
                releaseEgl();
                return;
            }
            GL10 gl = (GL10) context.getGL();
            Renderer r = renderer;
            if (r != null) {
                r.onSurfaceCreated(gl, config);
            }
            try {
                while (true) {
                    ArrayList<Runnable> pending;
                    boolean draw;
                    boolean resized;
                    int w;
                    int h;
                    synchronized (lock) {
                        while (!exit && events.isEmpty() && !sizeChanged
                                && !(renderRequested || renderMode == RENDERMODE_CONTINUOUSLY)) {
                            lock.wait();
                        }
                        if (exit) {
                            break;
                        }
                        pending = new ArrayList<>(events);
                        events.clear();
                        resized = sizeChanged;
                        sizeChanged = false;
                        draw = renderRequested || renderMode == RENDERMODE_CONTINUOUSLY;
                        renderRequested = false;
                        w = width;
                        h = height;
                    }
                    for (Runnable task : pending) {
                        task.run();
                    }
                    r = renderer;
                    if (r == null) {
                        continue;
                    }
                    if (resized) {
                        r.onSurfaceChanged(gl, w, h);
                    }
                    if (draw && r.onDrawFrame(gl)) {
                        egl.eglSwapBuffers(display, surface);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                releaseEgl();
            }
        }

        private boolean initEgl() {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
                return false;
            }
            int[] attribs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            if (!egl.eglChooseConfig(display, attribs, configs, 1, num) || num[0] == 0) {
                return false;
            }
            config = configs[0];
            int[] contextAttribs = {EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
            surface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null);
            if (context == null || context == EGL10.EGL_NO_CONTEXT
                    || surface == null || surface == EGL10.EGL_NO_SURFACE) {
                return false;
            }
            return egl.eglMakeCurrent(display, surface, surface, context);
        }

        private void releaseEgl() {
            if (egl == null || display == null) {
                return;
            }
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(display, surface);
            }
            if (context != null && context != EGL10.EGL_NO_CONTEXT) {
                egl.eglDestroyContext(display, context);
            }
        }
    }
}
