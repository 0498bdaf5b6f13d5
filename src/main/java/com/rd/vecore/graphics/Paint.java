package com.rd.vecore.graphics;

/**
 * A paint held by the engine; the canvas hands its native pointer on (0 draws with the default).
 */
public class Paint {
    public long nativePtr;

    public long getNativePtr() {
        return nativePtr;
    }
}
