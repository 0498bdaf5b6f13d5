package com.rd.ae.render.drawer;

import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Matrix;
import com.rd.vecore.graphics.Paint;

/**
 * Draws a layer's content, width by height; false when there is nothing to draw.
 */
public interface LayerDrawer {
    boolean draw(Canvas canvas, Matrix matrix, Paint paint);

    int getWidth();

    int getHeight();
}
