package com.rd.vecore.graphics;

/**
 * A matrix held by the engine; the canvas hands its native pointer on.
 */
public class Matrix {
    public long nativePtr;

    public long getNativePtr() {
        return nativePtr;
    }
}
