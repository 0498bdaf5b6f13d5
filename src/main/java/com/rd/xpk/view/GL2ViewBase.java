/*
 * Runs a Renderer on a private thread that owns an EGL context and window surface for as long as
 * the SurfaceView's surface lives. All fields the UI thread and GL thread share are guarded by one
 * lock, and every change notifies it to wake the GL thread. Each loop pass takes the queued
 * events, the pending size change and the draw request under the lock. It then runs them outside
 * the lock in that order, so events queued before a resize run before onSurfaceChanged, which runs
 * before the next frame.
 */
package com.rd.xpk.view;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * A SurfaceView with its own GL thread: while the surface exists the thread holds an EGL context
 * on it and drives the {@link Renderer}, every frame in render mode 1 (continuously), on
 * {@link #requestRender()} in mode 0, and runs the events queued with {@link #queueEvent}.
 */
public class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Guards events, renderMode, renderRequested, width, height, sizeChanged and glThread. The GL
     * thread waits on it, so every writer must notifyAll.
     */
    private final Object lock = new Object();
    private final ArrayList<Runnable> events = new ArrayList<>();
    private Renderer renderer;
    private int clientVersion = 2;
    private boolean translucent;
    private int depth, stencil;
    /**
     * 1 draws every pass, and 0 draws only after requestRender.
     */
    private int renderMode = 1;
    /**
     * Starts true, so in mode 0 the first pass after the thread starts still draws one frame.
     */
    private boolean renderRequested = true;
    private int width, height;
    private boolean sizeChanged;
    private Thread glThread;

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // Runs from the constructor, so an override sees its own class's fields before their
        // initializers have run.
        initRenderer(false, 0, 0);
    }

    /**
     * Sets up the EGL choice and the renderer; subclasses override it.
     */
    public void initRenderer(boolean translucent, int depth, int stencil) {
    }

    /**
     * This and setEGLConfigChooser are read only when the GL thread starts, so they must be set
     * before the surface is created to take effect.
     */
    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(boolean translucent, int depth, int stencil) {
        this.translucent = translucent;
        this.depth = depth;
        this.stencil = stencil;
    }

    /**
     * surfaceCreated starts the GL thread only if a renderer is already set. A renderer set later
     * is picked up at the next surface creation.
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    public void requestRender() {
        synchronized (lock) {
            // A flag, not a count: two requests before the thread wakes give one frame.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    public void queueEvent(Runnable event) {
        synchronized (lock) {
            events.add(event);
            lock.notifyAll();
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            if (glThread == null && renderer != null) {
                glThread = new Thread(this::runGL, "GL2ViewBase");
                glThread.start();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (lock) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing glThread under the lock is what ends the loop, and the join makes the
        // renderer's teardown and EGL destruction finish before this callback returns. This is
        // needed because the surface must not be drawn to after it returns.
        Thread thread;
        synchronized (lock) {
            thread = glThread;
            glThread = null;
            lock.notifyAll();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void runGL() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int alpha = translucent ? 8 : 0;
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, alpha, EGL14.EGL_DEPTH_SIZE, depth, EGL14.EGL_STENCIL_SIZE, stencil,
                EGL14.EGL_RENDERABLE_TYPE, clientVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // Takes the first config EGL offers for these sizes, with an ES3 renderable type when
        // version 3 or higher was asked for.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], getHolder().getSurface(),
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        renderer.onSurfaceCreated(null, null);
        while (true) {
            ArrayList<Runnable> pending;
            boolean changed, draw;
            int w, h;
            synchronized (lock) {
                // Sleeps only in mode 0 with no events, resize or request pending. In mode 1 the
                // loop never waits here.
                while (glThread == Thread.currentThread() && events.isEmpty() && !sizeChanged
                        && renderMode == 0 && !renderRequested) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Ownership was taken away by surfaceDestroyed, so the loop leaves and tears down.
                if (glThread != Thread.currentThread()) {
                    break;
                }
                // Events are copied and cleared under the lock but run after it is released.
                // queueEvent callers are therefore not blocked, and events queued while these run
                // wait for the next pass.
                pending = new ArrayList<>(events);
                events.clear();
                changed = sizeChanged;
                sizeChanged = false;
                draw = renderMode == 1 || renderRequested;
                renderRequested = false;
                w = width;
                h = height;
            }
            for (Runnable event : pending) {
                event.run();
            }
            if (changed) {
                renderer.onSurfaceChanged(null, w, h);
            }
            if (draw) {
                renderer.onDrawFrame(null);
                EGL14.eglSwapBuffers(display, surface);
                // In continuous mode the 16 ms sleep after each swap caps drawing near 62 frames
                // per second.
                if (renderMode == 1) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        // Called while the context is still current, so the renderer can free its GL objects
        // before the context goes.
        renderer.onSurfaceDestroyed(null);
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
    }

    /**
     * Draws the view's frames on the GL thread.
     */
    public interface Renderer {
        void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl,
                              javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height);

        void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl);

        void onSurfaceDestroyed(javax.microedition.khronos.opengles.GL10 gl);
    }
}
