package com.rd.vecore.models;

import com.rd.vecore.graphics.Paint;
import com.rd.vecore.utils.canvas.CanvasWrapper;

/**
 * An AE template fragment loaded by AEFragmentUtils.
 */
public interface AEFragmentInfo {

    /**
     * A layer of the fragment.
     */
    interface LayerInfo {
    }

    interface LayerCallBack {
        /**
         * Draws the layer; true when it is drawn and the layer's own content is to be skipped.
         */
        boolean onDraw(CanvasWrapper canvas, LayerInfo layerInfo, int width, int height, Paint paint);
    }
}
