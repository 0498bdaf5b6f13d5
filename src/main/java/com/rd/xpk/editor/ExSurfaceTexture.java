/*
 * Wraps a SurfaceTexture for native code, which holds a weak reference given through native_setup
 * and calls back through postEventFromNative. Depending on the event code, native code gets the
 * Surface, waits for a frame and latches it, resizes the buffer, or releases everything.
 * onFrameAvailable sets a flag under frameLock and wakes waiters. awaitFrameAndUpdate consumes
 * that flag, calls updateTexImage and pushes the new transform matrix to native code.
 */
package com.rd.xpk.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.os.Build;
import android.view.Surface;

import com.rd.xpk.editor.utils.LogUtils;

import java.lang.ref.WeakReference;

public final class ExSurfaceTexture implements OnFrameAvailableListener, SurfaceTextureHolder {
    public static final String TAG = "ExSurfaceTexture";

    /**
     * Guards frameAvailable between the frame callback thread and the thread waiting in
     * awaitFrameAndUpdate.
     */
    public final Object frameLock = new Object();
    /**
     * Nonzero only while native state exists; release calls native_release only then.
     */
    public long m_lNativeContext; // accessed by native methods

    public SurfaceTexture surfaceTexture;
    public OnFrameAvailableListener frameListener;
    public Surface surface;
    public float[] transformMatrix;
    public boolean frameAvailable;
    public int width, height;

    public ExSurfaceTexture(int texName) {
        initNative();
        // 16 floats, all 1.0 until the first getTransformMatrix overwrites them.
        this.transformMatrix = new float[16];
        for (int i = 0; i < transformMatrix.length; i++) {
            transformMatrix[i] = 1.0f;
        }

        surfaceTexture = new SurfaceTexture(texName);
        surfaceTexture.setOnFrameAvailableListener(this);

        // A 1x1 buffer keeps the initial clear frame tiny. The local Surface shadows the field and
        // is released at once, so the field stays null until getSurface.
        setBufferSize(1, 1);
        Surface surface = new Surface(surfaceTexture);

        // Draw a transparent first frame into the texture
        Canvas canvas;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canvas = surface.lockHardwareCanvas();
        } else {
            canvas = surface.lockCanvas(null);
        }
        canvas.drawColor(Color.TRANSPARENT);
        surface.unlockCanvasAndPost(canvas);
        surface.release();
        // Latches the transparent frame, so the texture holds defined content before any real
        // frame arrives.
        surfaceTexture.updateTexImage();
    }

    private void setBufferSize(int w, int h) {
        // Skips the call when the size has not changed; width and height start at 0, so the first
        // call always applies.
        if (width != w || height != h) {
            surfaceTexture.setDefaultBufferSize(w, h);
            width = w;
            height = h;
        }
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            // Detaches from the GL context before release, so the release does not touch that
            // context's texture.
            surfaceTexture.detachFromGLContext();
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (m_lNativeContext != 0) {
            native_release();
        }
        transformMatrix = null;
        frameListener = null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Read into a local once, so a concurrent setOnFrameAvailableListener(null) cannot slip
        // between the check and the call.
        OnFrameAvailableListener frameListener = this.frameListener;
        if (frameListener != null) {
            frameListener.onFrameAvailable(surfaceTexture);
        }

        synchronized (frameLock) {
            // Still set means the previous frame was never consumed by awaitFrameAndUpdate.
            if (frameAvailable) {
                LogUtils.w(TAG, " frame could be dropped");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * A timeout of 0 or less never waits, so it returns false at once unless a frame is already
     * flagged. An interrupt also returns false.
     */
    private boolean awaitFrameAndUpdate(int timeout) {
        boolean result = false;

        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    if (timeout > 0) {
                        frameLock.wait(timeout);
                    }
                } catch (final InterruptedException e) {
                    LogUtils.d("HWCodec", "updateTexImage called," + e.toString());
                    return result;
                }

                // no frame arrived within the timeout
                if (!frameAvailable) {
                    return result;
                }
            }
            // Cleared inside the lock before latching, so a frame arriving during updateTexImage
            // is flagged again and not lost.
            frameAvailable = false;
        }

        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            native_setTransformMatrix(transformMatrix);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Surface getSurface() {
        // Created lazily and reused until event 3 or release drops it.
        if (surface == null)
            surface = new Surface(surfaceTexture);

        return surface;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void setOnFrameAvailableListener(final OnFrameAvailableListener listener) {
        this.frameListener = listener;
    }

    public static Object postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        // Returns null when the texture was already collected.
        ExSurfaceTexture texture = (ExSurfaceTexture) ((WeakReference) weakThiz).get();
        if (texture == null)
            return null;

        if (what == 1) {
            // A latched frame is returned as Boolean.TRUE and a failure as null.
            return texture.awaitFrameAndUpdate(arg1) ? Boolean.TRUE : null;
        } else if (what == 2) {
            return texture.getSurface();
        } else if (what == 3) {
            if (texture.surface != null) {
                texture.surface.release();
                texture.surface = null;
            }
        } else if (what == 4) {
            texture.release();
        } else if (what == 5) {
            // Sizes that are not positive are ignored.
            if (arg1 > 0 && arg2 > 0) {
                texture.setBufferSize(arg1, arg2);
            }
        } else if (what == 6) {
            return texture.getSurfaceTexture();
        }
        return null;
    }

    private void initNative() {
        native_setup(new WeakReference<ExSurfaceTexture>(this));
    }

    public static native void native_init();

    private native void native_setup(Object weakThis);

    private native void native_finalize();

    private native void native_setTransformMatrix(float[] transformMatrix);

    private native void native_release();
}
