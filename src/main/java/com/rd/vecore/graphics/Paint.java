package com.rd.vecore.graphics;

/**
 * A paint held by the engine; the canvas hands its native pointer on (0 draws with the default).
 */
public class Paint {
    public long nativePtr;
    public final int flags;
    public int alpha = 255;

    public Paint(int flags) {
        this.flags = flags;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
