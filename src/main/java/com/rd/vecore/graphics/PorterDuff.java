package com.rd.vecore.graphics;

/**
 * Blend modes of the engine's canvas; nativeInt is the engine's value (as Android's).
 */
public class PorterDuff {
    public enum Mode {
        SRC_OVER(3);

        Mode(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public final int nativeInt;
    }
}
