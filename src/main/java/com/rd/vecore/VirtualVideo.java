package com.rd.vecore;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.vecore.models.internal.BoundEffect;
import com.rd.xpk.editor.modal.VisualM;

public class VirtualVideo {
    /**
     * No media to edit: a missing or unreadable source.
     */
    public static final int RESULT_EDITOR_NO_MEDIA = -5;

    /**
     * Shows a region in the player in place of the engine object it was shown by: watermark
     * removal by its effect, mosaic and blur by the object of their mask picture.
     */
    public void updateDewatermark(VirtualVideoView view, DewatermarkObject dewatermark) {
        deleteDewatermark(view, dewatermark);
        VisualM effect = dewatermark.getType() == DewatermarkObject.Type.watermark ? dewatermark.createEffect()
                : dewatermark.getLiteObject() != null ? new BoundEffect(dewatermark.getLiteObject()) : null;
        if (effect != null) {
            // bound even when the player refuses it, so that the region's next recycle frees it
            dewatermark.bindInternalObject(effect);
            view.addOrUpdateSource(effect, true);
        }
    }

    /**
     * Takes the region's engine object out of the player and releases it.
     */
    public void deleteDewatermark(VirtualVideoView view, DewatermarkObject dewatermark) {
        if (dewatermark.getBindInternalObject() instanceof VisualM) {
            view.removePreparedSource((VisualM) dewatermark.getBindInternalObject(), true);
        }
        dewatermark.recycle();
    }
}
