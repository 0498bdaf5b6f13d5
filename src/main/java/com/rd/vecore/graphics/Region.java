package com.rd.vecore.graphics;

/**
 * A region held by the engine; the canvas hands its native pointer on.
 */
public class Region {
    public long nativePtr;

    public long getNativePtr() {
        return nativePtr;
    }

    /**
     * How a clip combines with the current one; nativeInt is the engine's value (as Android's).
     */
    public enum Op {
        INTERSECT(1);

        Op(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public final int nativeInt;
    }
}
