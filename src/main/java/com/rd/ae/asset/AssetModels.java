package com.rd.ae.asset;

import com.rd.ae.Assets;
import com.rd.vecore.graphics.BitmapEx;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.xpk.editor.modal.MGroup;

/**
 * The kinds of layer content: a bitmap, or a group of media the engine draws.
 */
public class AssetModels {
    public static class LayerBitmapModel extends Assets.LayerModel {
        public LayerBitmapModel(AEFragmentInfo.LayerInfo layerInfo, BitmapEx bitmap) {
            super(layerInfo, bitmap);
        }

        public BitmapEx getBitmap() {
            return (BitmapEx) content;
        }
    }

    public static class LayerGroupModel extends Assets.LayerModel {
        public LayerGroupModel(AEFragmentInfo.LayerInfo layerInfo, MGroup group) {
            super(layerInfo, group);
        }
    }
}
