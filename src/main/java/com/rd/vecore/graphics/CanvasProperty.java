package com.rd.vecore.graphics;

/**
 * A value held by the engine for an animated draw call; the canvas hands its native pointer on.
 */
public final class CanvasProperty<T> {
    public long nativePtr;

    public long getNativePtr() {
        return nativePtr;
    }
}
