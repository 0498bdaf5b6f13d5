package com.rd.ae;

import android.graphics.Rect;

import com.rd.ae.core.node.RenderNodeProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A composition's layers: their content, their sizes by reference id, the composition's bounds,
 * and the render node provider they draw through (none: they draw straight on the canvas).
 */
public class LayerManager {
    public final Assets assets = new Assets();
    public final Map<String, LayerSize> layerSizes = new HashMap<>();
    public final Rect bounds;
    public RenderNodeProvider renderNodeProvider;

    public LayerManager(Rect bounds) {
        this.bounds = bounds;
    }

    public Map<String, LayerSize> getLayerSizes() {
        return layerSizes;
    }

    public Rect getBounds() {
        return bounds;
    }
}
