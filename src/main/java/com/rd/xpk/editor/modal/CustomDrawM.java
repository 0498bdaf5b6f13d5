/*
 * Provides a base for media drawn by subclass code instead of decoded from a file. The constructor
 * stores this object's id as a 4-byte, 1-by-1 source and marks it to apply with the main media.
 * The output size always follows the video size. onDraw converts integer times to floats by
 * dividing by timeScale before calling the abstract draw. Because setMediaSourceBytes is a final
 * no-op, later callers cannot replace that stored source.
 */
package com.rd.xpk.editor.modal;

import com.rd.vecore.graphics.Canvas;
import com.rd.xpk.editor.EnhanceVideoEditor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 自定义绘制资源。
 */
public abstract class CustomDrawM extends ImageObject {
    /**
     * Divisor for onDraw: a time of 250000000 becomes 2.5 for draw.
     */
    public final float timeScale = 100000000.f;

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return MO_TYPE_CUSTOM_DRAW;
    }

    @Override
    public final void setMediaSourceBytes(byte[] rgba, int width, int height) {

    }

    @Override
    public void applyOutputRectangle(int videoWidth, int videoHeight, EnhanceVideoEditor editor) {
        // After the base layout runs, width and height are forced to the video size.
        super.applyOutputRectangle(videoWidth, videoHeight, editor);
        setWidth(videoWidth);
        setHeight(videoHeight);
    }

    /**
     * 主资源优先。
     *
     * @param enable 是否启用。
     */
    public void enableMainMedia(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
        } else {
            removeFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
        }
    }

    /**
     * @param canvas      画布。
     * @param currentTime 绘制时间。
     */
    public abstract void draw(Canvas canvas, float currentTime);

    // 整数时间按 timeScale 换算后绘制
    public final void onDraw(Canvas canvas, int time) {
        draw(canvas, time / timeScale);
    }

    public CustomDrawM() {
    }

    /**
     * @param duration 时长。
     */
    public CustomDrawM(int duration) {
        // The id is written as four little-endian bytes, and the base setter stores them as a
        // 1-by-1 image.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).rewind();
        buffer.putInt(getId());
        super.setMediaSourceBytes(buffer.array(), 1, 1);
        setIntrinsicDuration(duration);
        setLayoutMode(MEDIA_LAYOUT_MODE_NONE);
        setAnimationType(AnimationType.MO_ANIMATION_TYPE_STATIC);
        enableMainMedia(true);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // recycle runs during finalization, and the base finalize is still called if it
            // throws.
            recycle();
        } finally {
            super.finalize();
        }
    }

}
