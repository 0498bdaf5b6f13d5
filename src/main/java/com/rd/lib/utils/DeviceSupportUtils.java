package com.rd.lib.utils;

/**
 * What the device's encoder supports.
 */
public class DeviceSupportUtils {
    /**
     * Whether a key-frame interval of 0 (every frame a key frame) may be asked of the encoder.
     * The engine encodes in software here, which takes any interval.
     */
    public static boolean checkSupportAllKeyFrame() {
        return true;
    }
}
