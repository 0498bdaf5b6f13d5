package com.rd.rddo.rddofor.layer;

import com.rd.ae.LayerManager;

/**
 * What a layer is made from: its reference id in the composition.
 */
public class LayerCreateInfo {
    public final LayerManager composition;
    public final String refId;

    public LayerCreateInfo(LayerManager composition, String refId) {
        this.composition = composition;
        this.refId = refId;
    }

    public String getRefId() {
        return refId;
    }

    public LayerManager getComposition() {
        return composition;
    }
}
