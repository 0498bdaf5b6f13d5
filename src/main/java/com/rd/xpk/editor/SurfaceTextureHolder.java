package com.rd.xpk.editor;

import android.graphics.SurfaceTexture;

/**
 * A texture the renderer hands to a decoder: it holds the SurfaceTexture frames arrive on.
 */
public interface SurfaceTextureHolder {
    SurfaceTexture getSurfaceTexture();

    void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener);
}
