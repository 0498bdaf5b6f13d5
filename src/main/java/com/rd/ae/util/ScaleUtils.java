package com.rd.ae.util;

import android.content.res.Resources;

public class ScaleUtils {
    /**
     * The factor that scales layer sizes to pixels: the display's density.
     */
    public static float getScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
