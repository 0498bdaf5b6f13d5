package com.rd.vecore.models.internal;

import android.graphics.RectF;

import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.utils.MiscUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

/**
 * The engine object a caption-lite picture is shown by (internal): its picture over its timeline,
 * drawn with its filter, placed in the output by its fractional rectangle.
 */
public class BoundEffect extends SEO {
    public RectF showRectF;

    public BoundEffect(CaptionLiteObject lite) {
        super(lite.path, lite.width, lite.height);
        showRectF = new RectF(lite.showRectF);
        setTimelineRange(MiscUtils.s2ms(lite.timelineStart), MiscUtils.s2ms(lite.timelineEnd));
        setFilterType(lite.filterId);
        if (lite.appliedByMask) {
            appendFlag(VisualM.EP_FLAG_APPLIED_BY_MAIN_VIDEO);
        }
    }

    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor editor) {
        super.applyOutputRectangle(width, height, editor);
        RectF rect = new RectF(showRectF.left * width, showRectF.top * height, showRectF.right * width,
                showRectF.bottom * height);
        setShowRectangle(rect, rect);
    }

    public void release() {
        recycle();
    }
}
