/*
 * Holds one caption picture's settings, which BoundEffect reads to build the engine object.
 * Parcelling writes the path, size, timeline, show rectangle, filter id and mask flag in a fixed
 * order, and createFromParcel reads them back in that same order. clone round-trips through a
 * parcel, so the copy gets a separate show rectangle.
 */
package com.rd.vecore.models.caption;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.VisualFilterConfig;

import java.io.File;

/**
 * A picture shown over the video: its file and size in pixels, its timeline in seconds, where it
 * shows (fractions of the output), the filter it draws with and whether it masks the video under it.
 */
public class CaptionLiteObject implements Parcelable {
    public String path;
    public int width, height;
    public float timelineStart, timelineEnd;
    public RectF showRectF = new RectF();
    public int filterId;
    public boolean appliedByMask;

    public CaptionLiteObject(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public void setShowRectangle(RectF rectF) {
        // Copies the rectangle so that later edits by the caller do not move the picture.
        showRectF = new RectF(rectF);
    }

    /**
     * A null config is refused with a checked exception; otherwise only the config's id is kept.
     */
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        if (config == null) {
            throw new InvalidArgumentException("filter config is null");
        }
        filterId = config.id;
    }

    public void setAppliedByMask(boolean appliedByMask) {
        this.appliedByMask = appliedByMask;
    }

    /**
     * Moves the picture into the draft folder; it stays where it is if the move fails.
     */
    public CaptionLiteObject moveToDraft(String draftDir) {
        // The target keeps the file's name and changes only its folder. If renameTo fails, path
        // stays as it was, and this same object is returned in either case.
        File target = new File(draftDir, new File(path).getName());
        if (new File(path).renameTo(target)) {
            path = target.getAbsolutePath();
        }
        return this;
    }

    @Override
    public CaptionLiteObject clone() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // Rewinds to the start so that reading begins at the first written field.
        parcel.setDataPosition(0);
        CaptionLiteObject copy = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        // The rectangle is written as a Parcelable and read back with RectF's class loader; any
        // change to this write order must be matched in createFromParcel.
        dest.writeParcelable(showRectF, flags);
        dest.writeInt(filterId);
        dest.writeByte((byte) (appliedByMask ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the path, width and height are read in
            // the order they were written.
            CaptionLiteObject object = new CaptionLiteObject(source.readString(), source.readInt(), source.readInt());
            object.setTimelineRange(source.readFloat(), source.readFloat());
            object.showRectF = source.readParcelable(RectF.class.getClassLoader());
            object.filterId = source.readInt();
            // The mask flag is one byte, and any nonzero value reads as true.
            object.appliedByMask = source.readByte() != 0;
            return object;
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };
}
