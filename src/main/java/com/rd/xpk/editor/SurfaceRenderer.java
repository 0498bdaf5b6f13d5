/*
 * Drives a native video renderer from a GL view's callbacks through a small state machine held in
 * state, with every transition made under the viewport lock. onSurfaceCreated enters state 1, and
 * the first onDrawFrame initialises the native side. A change in size, aspect ratio or layout mode
 * drops back to state 2, where the viewport is recomputed; state 5 renders one native frame per
 * draw. Native code calls back through postEventFromNative with a weak reference: it asks for
 * textures, re-initialisation, a reset or a redraw, or sends info codes that RendererHandler
 * passes to the InfoListener on its looper thread. initializeNative sets up the native hooks of
 * Canvas, this class and ExSurfaceTexture, in that order.
 */
package com.rd.xpk.editor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rd.vecore.graphics.Canvas;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.utils.LogUtils;
import com.rd.xpk.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SurfaceRenderer implements GL2ViewBase.Renderer {

    /**
     * Info codes that arrive as arg1 of message 6 and reach InfoListener.onInfo as its what
     * argument; FIRST_FRAME is posted by onDrawFrame itself.
     */
    public static final int RENDERER_INFO_FPS = 1;
    public static final int RENDERER_INFO_FIRST_FRAME = 2;

    /**
     * 渲染状态：1 表面已创建，2 待计算视口，3 待重新初始化，4 待重置，5 正常渲染
     */
    public int state = 0;

    /**
     * Last surface size. It is -1 after onSurfaceCreated or resetSize, so the next
     * onSurfaceChanged always counts as a change; while either value is 0, state 2 computes no
     * viewport.
     */
    public int viewWidth = 0;
    public int surfaceHeight = 0;
    /**
     * Content width-to-height ratio; while it is 0 or less, state 2 waits and each frame only
     * shows the background.
     */
    public float aspectRatio = 0f;
    /**
     * Drawing area inside the surface; it is also the lock that guards state, size, aspect ratio
     * and layout mode against onDrawFrame.
     */
    public final Rect viewport = new Rect();
    /**
     * Marks a pending flag-2 re-initialisation that must wait until the viewport is known; case 2
     * of onDrawFrame runs it right after flag 1.
     */
    public boolean needsClear;
    public GL2ViewBase glView;
    public int layoutMode = MediaObject2.MEDIA_LAYOUT_MODE_KEEP;
    public StateListener stateListener;
    public RendererHandler handler;
    /**
     * 指向native的对象
     */
    public long m_lNativeContext;
    public InfoListener infoListener;
    /**
     * Textures created at native request (event 2). All of them are released, and the list
     * dropped, when the surface is destroyed.
     */
    public ArrayList<ExSurfaceTexture> textures;
    public int backgroundColor = Color.BLACK;
    /**
     * Upper bound in pixels for the longer side handed to native_initRenderer.
     */
    public int maxSize;
    /**
     * True once the first-frame info has been posted since construction or the last
     * resetFirstFrame.
     */
    public boolean firstFrameReported;

    public SurfaceRenderer(GL2ViewBase glView) {
        this.glView = glView;
        setupHandler();
        // With 0 requested, maxSize comes from the display alone.
        setMaxWH(0);
    }

    public void resetSize() {
        // -1 never equals a real size, so the next onSurfaceChanged recomputes the viewport even
        // if the dimensions are unchanged.
        this.viewWidth = -1;
        this.surfaceHeight = -1;
    }

    public void resetFirstFrame() {
        this.firstFrameReported = false;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public SurfaceRenderer setOnInfoListener(InfoListener listener) {
        this.infoListener = listener;
        return this;
    }

    public SurfaceRenderer setMaxWH(int requested) {
        // Sets the base cap first, then lets a larger request raise it, but never beyond the
        // display's longer side. Example: on a 1080x1920 screen at API 28, requested 0 gives
        // min(1920, 960) = 960, and requested 2000 gives min(1920, 2000) = 1920.
        if (Resources.getSystem().getDisplayMetrics().widthPixels > 720 && Build.VERSION.SDK_INT >= 21) {
            maxSize = 960;
        } else {
            maxSize = 640;
        }
        maxSize = Math.min(Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels), Math.max(requested, maxSize));
        return this;
    }

    public void setBackgrondColor(final int color) {
        this.backgroundColor = color;

        // initRenderer calls into native GL code, so it is queued to run on the GL thread instead
        // of the caller's.
        glView.queueEvent(new Runnable() {

            @Override
            public void run() {
                initRenderer(3, 3, backgroundColor);
            }
        });
    }

    public void setAspectRatio(float aspectRatio) {
        // Held so that onDrawFrame cannot read a half-updated ratio while it is in state 2; an
        // equal value causes no re-layout.
        synchronized (viewport) {
            if (this.aspectRatio != aspectRatio) {
                this.aspectRatio = aspectRatio;
                updateRenderMode();
            }
        }
    }

    public void setLayoutMode(int layoutMode) {
        synchronized (viewport) {
            if (this.layoutMode != layoutMode) {
                this.layoutMode = layoutMode;
                updateRenderMode();
            }
        }
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        state = 1;
        // Render mode 1 is requested so that state 1 is handled by a draw without waiting on other
        // input.
        glView.setRenderMode(1);
        viewWidth = -1;
        surfaceHeight = -1;
    }

    /**
     * Moves a state of 3, 4 or 5 back to 2 so that the viewport is recomputed. Leaving state 3
     * sets needsClear, which keeps its pending flag-2 init. States 0 to 2 are left as they are.
     */
    private void updateRenderMode() {
        if (state > 2) {
            if (state == 3) {
                needsClear = true;
            }
            state = 2;
        }

        if (glView != null) {
            glView.setRenderMode(1);
        } else {
            // Callers reach this only through the setters and onSurfaceChanged, so a renderer
            // without a view fails loudly here.
            throw new IllegalStateException("GL2View is null.");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (viewport) {
            // Only a real size change triggers a re-layout; a repeat callback with the same size
            // is ignored.
            if (this.viewWidth != width || this.surfaceHeight != height) {
                this.viewWidth = width;
                this.surfaceHeight = height;
                updateRenderMode();
            }
        }
    }

    private void clearColor(int color) {
        GLES20.glColorMask(true, true, true, true);

        // Scales each 0–255 channel to 0–1; for example, opaque black becomes (0, 0, 0, 1).
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    private void clearToBackground() {
        clearColor(backgroundColor);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The surface is cleared to the background on every draw, whatever the state, so waiting
        // states show the background colour.
        clearToBackground();

        synchronized (viewport) {
            switch (state) {
                case 1:
                    // The state is advanced before the native calls, so a re-entrant event already
                    // sees 2. Flag 0 initialises the native side, then flag 3 passes the
                    // background colour.
                    state = 2;
                    initRenderer(0, 0, 0);

                    initRenderer(3, 3, backgroundColor);
                    break;

                case 2:
                    // Until size and aspect ratio are both known, the state stays 2 and the draw
                    // is retried.
                    if (viewWidth != 0 && surfaceHeight != 0 && aspectRatio > 0) {
                        switch (layoutMode) {
                            default:
                                viewport.set(0, 0, viewWidth, surfaceHeight);
                                break;

                            // KEEP fits the aspect ratio inside the surface through
                            // getClipSrcRect, EXPANDING uses getClipDstRect, and any other mode
                            // fills the whole surface.
                            case MediaObject2.MEDIA_LAYOUT_MODE_KEEP:
                                MediaObject2.getClipSrcRect(viewWidth, surfaceHeight, aspectRatio, viewport);
                                break;

                            case MediaObject2.MEDIA_LAYOUT_MODE_EXPANDING:
                                MediaObject2.getClipDstRect(aspectRatio, viewWidth, surfaceHeight, viewport);
                                break;
                        }
                        GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());

                        // Flag 1 passes the viewport size, which initRenderer may scale down to
                        // maxSize.
                        initRenderer(1, viewport.width(), viewport.height());

                        if (needsClear) {
                            initRenderer(2, viewport.width(), viewport.height());
                            needsClear = false;
                        }
                        state = 5;
                        glView.setRenderMode(1);
                    }
                    break;

                // Reached only from native event 3; the renderer is re-initialised at the current
                // viewport without recomputing it.
                case 3:
                    initRenderer(2, viewport.width(), viewport.height());
                    needsClear = false;
                    state = 5;
                    glView.setRenderMode(0);
                    break;

                // Set by native event 4; the frame after the reset renders normally.
                case 4:
                    native_reset();
                    state = 5;
                    break;

                case 5:
                    // The viewport is reapplied on each frame rather than trusting earlier GL
                    // state.
                    GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
                    glView.setRenderMode(0);

                    // A listener returning true takes over the frame: native rendering,
                    // onDrawFrameEnd and the first-frame report are all skipped.
                    if (stateListener == null || !stateListener.onDrawFrameBegin(this)) {
                        native_renderFrame();

                        if (stateListener != null) {
                            stateListener.onDrawFrameEnd(this);
                        }

                        // Sent once, until resetFirstFrame() clears the flag; not after release()
                        // dropped the handler.
                        if (!firstFrameReported) {
                            firstFrameReported = true;
                            RendererHandler handler = this.handler;
                            if (handler != null) {
                                handler.obtainMessage(6, RENDERER_INFO_FIRST_FRAME, 0).sendToTarget();
                            }
                        }
                    }
                    break;

                case 0:
                default:
                    break;
            }
        }
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // Textures are released before the native view is torn down, and the listener is told
        // last.
        releaseTextures();

        native_viewDestroyed();

        if (stateListener != null) {
            stateListener.onDestroyed(this);
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Mirrors release, and also drops the view and info listener so that they are not kept
        // reachable.
        try {
            if (m_lNativeContext != 0) {
                native_finalize();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            glView = null;
            infoListener = null;
        } finally {
            super.finalize();
        }
    }

    public void release() {
        // Native state is released only while a native context exists; the handler's pending
        // messages are discarded, so no info is delivered afterwards.
        if (m_lNativeContext != 0) {
            native_release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void requestRenderFrame() {
        glView.requestRender();
    }

    /**
     * native层回调：1 请求渲染，2 创建纹理，3 重新初始化，4 重置，5 初始化滤镜，6 信息通知
     */
    public static Object postEventFromNative(final Object object, final int what, final int arg1, final int arg2, Object obj) {
        // native_setup was given a WeakReference to the renderer, so a renderer that has been
        // collected just makes this return null.
        final SurfaceRenderer renderer = (SurfaceRenderer) ((WeakReference<?>) object).get();
        if (renderer == null) {
            return null;
        }

        // Texture creation is answered even when there is no native context; it is the only event
        // that returns a value.
        if (what == 2) {
            return renderer.createTexture(arg1);
        }

        if (renderer.m_lNativeContext == 0) {
            LogUtils.w("Renderer", "Surface renderer went away with unhandled events");
            return null;
        }

        switch (what) {
            case 5:
                // The filter re-init runs on the GL thread, as in setBackgrondColor.
                renderer.glView.queueEvent(new Runnable() {

                    @Override
                    public void run() {
                        renderer.initRenderer(3, arg1, arg2);
                    }
                });
                break;

            case 3:
                synchronized (renderer.viewport) {
                    // In state 4 or 5 the renderer goes to 3 and re-initialises on the next draw;
                    // in an earlier state it sets needsClear so that case 2 re-initialises after
                    // laying out.
                    if (renderer.state > 3) {
                        renderer.state = 3;
                        renderer.glView.setRenderMode(1);
                    } else {
                        renderer.needsClear = true;
                    }
                }
                break;

            case 4:
                synchronized (renderer.viewport) {
                    // Only states 4 and 5 can reset, since earlier states initialise from scratch
                    // anyway.
                    if (renderer.state > 4) {
                        renderer.state = 4;
                    }
                    renderer.glView.setRenderMode(1);
                }
                break;

            case 1:
                // Redraw requests are ignored until the renderer is in state 5.
                if (renderer.state == 5) {
                    renderer.requestRenderFrame();
                }
                break;

            case 6: {
                // The handler is read once into a local so that a concurrent release cannot null
                // it between check and use.
                RendererHandler handler = renderer.handler;
                if (handler != null) {
                    handler.obtainMessage(6, arg1, arg2).sendToTarget();
                }
            }
            break;

            default:
                LogUtils.e("Renderer", "Unknown message type " + what);
                break;
        }

        return null;
    }

    private void initRenderer(int flags, int width, int height) {
        if (width > 0 && height > 0) {
            // 超过最大尺寸时按比例缩小，并保持为偶数
            if (Math.max(width, height) > maxSize) {
                // Example with maxSize 960: a square becomes ((int)(960/1.7777778)+1)&~1 = 540,
                // then floor(sqrt(960*540)) = 720, then (720+1)&~1 = 720, so the output is
                // 720x720.
                if (width / (float) height == 1) {
                    width = (int) Math.floor(Math.pow(maxSize * ((int) (maxSize / 1.7777778f) + 1 & ~1), 0.5)) + 1 & ~1;
                    height = width;
                } else if (width >= height) {
                    height = ((int) (maxSize * (float) height / width) + 1) & ~1;
                    width = maxSize;
                } else {
                    width = ((int) (maxSize * (float) width / height) + 1) & ~1;
                    height = maxSize;
                }
            }
        }

        // The listener brackets only flag-1 (layout) inits, not flags 0, 2 or 3.
        if (flags == 1 && stateListener != null) {
            stateListener.onInitializing(this, width, height);
        }

        native_initRenderer(flags, width, height);

        if (flags == 1 && stateListener != null) {
            stateListener.onInitialized(this);
        }
    }

    private SurfaceTextureHolder createTexture(int index) {
        // Each texture stays in textures until releaseTextures, so the renderer controls its
        // lifetime.
        ExSurfaceTexture texture = new ExSurfaceTexture(index);

        if (textures == null) {
            textures = new ArrayList<>();
        }
        textures.add(texture);
        return texture;
    }

    private void releaseTextures() {
        if (textures != null) {
            for (ExSurfaceTexture texture : textures) {
                texture.release();
            }
            textures.clear();
            textures = null;
        }
    }

    private void setupHandler() {
        Looper looper;
        // Info messages go to the constructing thread's looper if it has one, otherwise to the
        // main looper; with neither, info is dropped.
        if ((looper = Looper.myLooper()) != null) {
            handler = new RendererHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new RendererHandler(this, looper);
        } else {
            handler = null;
        }

        // The renderer is handed to native code through a weak reference, so native code does not
        // keep it alive.
        native_setup(new WeakReference<>(this));
    }

    public interface InfoListener {

        void onInfo(SurfaceRenderer renderer, int what, int ext1, Object extra);
    }

    public interface StateListener {

        void onInitializing(SurfaceRenderer renderer, int width, int height);

        void onInitialized(SurfaceRenderer renderer);

        boolean onDrawFrameBegin(SurfaceRenderer renderer);

        void onDrawFrameEnd(SurfaceRenderer renderer);

        void onDestroyed(SurfaceRenderer renderer);
    }

    public static class RendererHandler extends Handler {

        /**
         * Weak, so queued messages do not keep a discarded renderer alive.
         */
        public WeakReference<SurfaceRenderer> rendererRef;

        public RendererHandler(SurfaceRenderer renderer, Looper looper) {
            super(looper);
            rendererRef = new WeakReference<>(renderer);
        }

        @Override
        public void handleMessage(Message msg) {
            if (rendererRef == null || rendererRef.get() == null) {
                LogUtils.w("Renderer", "Renderer went away with unhandled events");
                return;
            }

            final SurfaceRenderer renderer = rendererRef.get();

            switch (msg.what) {
                // Message 6 carries the info code in arg1 and its extra value in arg2; extra is
                // always null here.
                case 6:
                    if (renderer.infoListener != null) {
                        renderer.infoListener.onInfo(renderer, msg.arg1, msg.arg2, null);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public static void initializeNative() {
        Canvas.nativeInit();
        native_init();
        ExSurfaceTexture.native_init();
    }

    private native void native_initRenderer(int flags, int width, int height);

    private native void native_reset();

    private native void native_renderFrame();

    public native static void native_init();

    private native void native_setup(Object weakThis);

    private native void native_finalize();

    private native void native_release();

    private native void native_viewDestroyed();

}
