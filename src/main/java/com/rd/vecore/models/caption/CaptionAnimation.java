/*
 * A Parcelable with no state: writing adds nothing to the parcel and reading consumes nothing, so
 * it takes no room in the layout of any parcel that contains it.
 */
package com.rd.vecore.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The animation of a caption, kept in parcels for their format.
 */
public class CaptionAnimation implements Parcelable {
    public CaptionAnimation() {
    }

    /**
     * Writes no bytes, so createFromParcel must read none either, or later fields in a shared
     * parcel would shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel source) {
            return new CaptionAnimation();
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };
}
