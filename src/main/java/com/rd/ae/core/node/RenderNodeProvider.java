package com.rd.ae.core.node;

import com.rd.ae.render.drawer.LayerDrawer;
import com.rd.vecore.graphics.Matrix;
import com.rd.vecore.graphics.RenderNode;

/**
 * Gives a layer a render node holding what its drawer draws; the layer draws the node and
 * destroys it.
 */
public interface RenderNodeProvider {
    RenderNode createRenderNode(LayerDrawer drawer, Matrix matrix, int opacity);
}
