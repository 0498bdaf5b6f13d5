package com.rd.rddo.rddofor.layer;

import android.graphics.RectF;

import com.rd.ae.Assets;
import com.rd.ae.LayerManager;
import com.rd.ae.core.node.RenderNodeProvider;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Matrix;

/**
 * A layer of a composition, drawn with its manager's assets and render node provider.
 */
public abstract class Layer {
    public final RenderNodeProvider renderNodeProvider;
    public final LayerCreateInfo layerModel;
    public final Assets layerAssets;
    public final Matrix boundsMatrix = new Matrix();

    public Layer(LayerManager manager, LayerCreateInfo createInfo) {
        renderNodeProvider = manager.renderNodeProvider;
        layerModel = createInfo;
        layerAssets = manager.assets;
    }

    public abstract void drawLayer(Canvas canvas, Matrix matrix, int opacity);

    /**
     * Empties area and takes matrix as the bounds matrix; a layer with content sets area to it
     * mapped by boundsMatrix. A layer here has no parents, so loop changes nothing.
     */
    public void getBounds(RectF area, Matrix matrix, boolean loop) {
        area.set(0, 0, 0, 0);
        boundsMatrix.set(matrix);
    }
}
