package com.rd.ae;

import com.rd.vecore.models.AEFragmentInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The content of a composition's layers, by reference id.
 */
public class Assets {
    public final Map<String, LayerModel> models = new HashMap<>();

    /**
     * The model of a layer, taken for use until its release(); null if there is none.
     */
    public LayerModel getLayerModel(String refId) {
        return models.get(refId);
    }

    /**
     * A layer's content, with the layer info its draw callback comes with.
     */
    public static class LayerModel {
        public final AEFragmentInfo.LayerInfo layerInfo;
        public final Object content;

        public LayerModel(AEFragmentInfo.LayerInfo layerInfo, Object content) {
            this.layerInfo = layerInfo;
            this.content = content;
        }

        public AEFragmentInfo.LayerInfo getLayerInfo() {
            return layerInfo;
        }

        public Object getContent() {
            return content;
        }

        /** Ends a use begun by getLayerModel; nothing is held for it. */
        public void release() {
        }
    }
}
