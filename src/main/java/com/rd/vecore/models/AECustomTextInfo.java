package com.rd.vecore.models;

/**
 * A text put in a template's replaceable text slot.
 */
public class AECustomTextInfo {
    private final float endTime;

    /**
     * @param endTime in seconds
     */
    public AECustomTextInfo(float endTime) {
        this.endTime = endTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
