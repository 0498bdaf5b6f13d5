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
        LayerModel model = models.get(refId);
        if (model != null) {
            synchronized (model) {
                model.users++;
            }
        }
        return model;
    }

    /**
     * A layer's content, with the layer info its draw callback comes with; users counts the
     * takers that have not released it.
     */
    public static class LayerModel {
        public final AEFragmentInfo.LayerInfo layerInfo;
        public final Object content;
        public int users;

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

        public synchronized void release() {
            users--;
        }
    }
}
