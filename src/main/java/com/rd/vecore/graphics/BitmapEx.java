/*
 * Wraps an Android bitmap for the engine canvas, forwarding the size, mutability, recycling,
 * premultiplication and alpha queries to it while keeping a density of its own.
 */
package com.rd.vecore.graphics;

import android.graphics.Bitmap;

/**
 * A bitmap the engine's canvas draws into or from: an Android bitmap with its density.
 */
public class BitmapEx {
    public final Bitmap bitmap;
    /**
     * Copied from the bitmap at construction and settable afterwards; getDensity reports this
     * field, not the bitmap's current density.
     */
    public int density;

    public BitmapEx(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.density = bitmap.getDensity();
    }

    public boolean isMutable() {
        return bitmap.isMutable();
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public boolean isPremultiplied() {
        return bitmap.isPremultiplied();
    }

    public boolean hasAlpha() {
        return bitmap.hasAlpha();
    }

    public int getDensity() {
        return density;
    }

    /**
     * Only ARGB_8888 maps to a Config; every other Android config, a null one included, yields
     * null.
     */
    public Config getConfig() {
        return bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? Config.ARGB_8888 : null;
    }

    public enum Config {
        ARGB_8888
    }
}
