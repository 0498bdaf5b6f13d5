/*
 * Holds the start and end frame of a template's replaceable text slot as floats that can be
 * changed later; nothing here checks that the start comes before the end.
 */
package com.rd.vecore.models;

/**
 * The frames of a template's replaceable text slot.
 */
public class AETextFocusTimeLine {
    private float startFrame;
    private float endFrame;

    public AETextFocusTimeLine(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(float startFrame) {
        this.startFrame = startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(float endFrame) {
        this.endFrame = endFrame;
    }
}
