package com.rd.vecore.graphics;

import android.graphics.RectF;

/**
 * A matrix held by the engine; the canvas hands its native pointer on.
 */
public class Matrix {
    public long nativePtr = nCreate();

    public long getNativePtr() {
        return nativePtr;
    }

    /**
     * Copies src into this matrix; null sets the identity.
     */
    public void set(Matrix src) {
        nSet(nativePtr, src == null ? 0 : src.nativePtr);
    }

    /**
     * Maps the rectangle in place to the bounds of its mapped corners.
     */
    public void mapRect(RectF rect) {
        nMapRect(nativePtr, rect);
    }

    @Override
    protected void finalize() throws Throwable {
        nDestroy(nativePtr);
        super.finalize();
    }

    private static native long nCreate();

    private static native void nSet(long matrix, long src);

    private static native void nMapRect(long matrix, RectF rect);

    private static native void nDestroy(long matrix);
}
