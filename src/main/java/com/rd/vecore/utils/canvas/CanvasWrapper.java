package com.rd.vecore.utils.canvas;

import com.rd.vecore.graphics.Canvas;

/**
 * The engine canvas handed to a layer's draw callback, for the length of the call: release()
 * lets go of it.
 */
public class CanvasWrapper {
    public Canvas canvas;

    public static CanvasWrapper wrap(Canvas canvas) {
        CanvasWrapper wrapper = new CanvasWrapper();
        wrapper.canvas = canvas;
        return wrapper;
    }

    public void release() {
        canvas = null;
    }
}
