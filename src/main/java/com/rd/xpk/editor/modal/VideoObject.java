/*
 * Describes a video clip on top of ImageObject, with most of its state read and written through
 * the inherited native_* accessors; only the audio-presence flag lives in a Java field. Audio type
 * and audio filter type share 64-bit slots with other data and occupy the high 32 bits. Clip
 * points are kept as two parallel native lists, packed rectangles and start times, which are
 * appended together and read at the same index. Parcelling writes the parent's fields, then the
 * audio byte, the clip count and rectangle/time pairs, and readFromParcel must consume them in
 * that order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class VideoObject extends ImageObject {

    /**
     * Builds an empty object through the private constructor, so every field comes from the parcel
     * rather than from constructor defaults.
     */
    public static final Parcelable.Creator<VideoObject> CREATOR = new Parcelable.Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            VideoObject videoObject = new VideoObject();
            videoObject.readFromParcel(in);
            return videoObject;
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    /**
     * Kept outside native storage, so the copy constructor and the parcel methods have to carry it
     * explicitly.
     */
    public boolean hasAudio;

    /**
     * Setting AUDIO_TYPE_MAIN always passes setAudioType's range check, since it is the lower
     * bound of that check.
     */
    public VideoObject(int intrinsicDuration, int width, int height) {
        setIntrinsicDuration(intrinsicDuration);
        setWidth(width);
        setHeight(height);
        setMixFactor(100);
        setLayoutMode(MEDIA_LAYOUT_MODE_KEEP);
        setAudioType(AudioObject.AUDIO_TYPE_MAIN);
    }

    public VideoObject(String videoSrc, int intrinsicDuration, int width, int height, boolean hasAudio) {
        this(intrinsicDuration, width, height);
        setMediaFilePath(videoSrc);
        setHasAudio(hasAudio);
    }

    /**
     * The parent copy does not know this field, so it is copied here.
     */
    public VideoObject(VideoObject videoObject) {
        super(videoObject);
        hasAudio = videoObject.hasAudio;
    }

    /**
     * Empty and final: a byte-buffer source has no effect on a video object, and subclasses cannot
     * change that.
     */
    @Override
    public final void setMediaSourceBytes(byte[] buffer, int offset, int length) {
    }

    @Override
    public final void setDefaultZoomAnimation(boolean enable) {
    }

    @Override
    public int getMediaObjectType() {
        // The id is reset to hashCode() every time the type is queried.
        setId(this.hashCode());
        return MO_TYPE_VIDEO;
    }


    public int getAudioType() {
        // The shift drops the low half, which holds other data. For example, 0x200000005 gives 2.
        long value = native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE);
        value >>= 32;
        return (int) value;
    }

    /**
     * Stores the audio type (0~2) in the high 32 bits of data slot 20.
     *
     * @return false if the type is out of range
     */
    public boolean setAudioType(int audioType) {
        if (audioType >= AudioObject.AUDIO_TYPE_MAIN && audioType <= AudioObject.AUDIO_TYPE_DUBBING) {
            // The mask keeps the low 32 bits of slot 20 intact. For example, audioType 2 ORs in
            // 0x200000000.
            native_setData(MO_INDEX_ANGLE_OR_AUDIO_TYPE, native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE) & 0xffffffffL | (long) audioType << 32);
            return true;
        } else {
            return false;
        }

    }

    public void setAudioFilterType(int type) {
        setAudioFilterType(type, null);
    }

    public void setAudioFilterType(int type, AudioObject.AudioFilterParams audioFilterParams) {
        // Filter parameters are written before the type. For example, a stored 0x0000000300000007
        // with type 5 becomes 0x0000000500000007.
        AudioObject.writeFilterParams(this, audioFilterParams);
        // the filter type is kept in the high 32 bits of data slot 4
        native_setData(MO_INDEX_FILTER_TYPE, native_getLong(MO_INDEX_FILTER_TYPE) & 0xffffffffL | (long) type << 32);
    }

    /**
     * get audio filter type
     */
    public int getAudioFilterType() {
        long value = native_getLong(MO_INDEX_FILTER_TYPE);
        value >>= 32;
        return (int) value;
    }

    /**
     * Sets the angle of the object
     *
     * @param angle will be the angle object
     */
    @Override
    public void setAngle(int angle) {
        super.setAngle(angle);
    }

    /**
     * Get VideoMix drawing opacity
     */
    public int getMixFactor() {
        return native_getInteger(MO_INDEX_MIX_FACTOR);
    }

    /**
     * Sets the object Video Mix drawing opacity.
     *
     * @param factor A drawing opacity factor, default: 100
     */
    public void setMixFactor(int factor) {
        native_setData(MO_INDEX_MIX_FACTOR, factor);
    }

    /**
     * check the clip has Audio data.
     *
     * @return video clip contains audio true; otherwise false
     */
    public boolean isHasAudio() {
        return hasAudio;
    }

    public VideoObject setHasAudio(boolean exists) {
        this.hasAudio = exists;
        return this;
    }

    /**
     * Get the Clip duration, divided by the speed unless adjustSpeed is set
     */
    @Override
    public int getDuration(boolean adjustSpeed) {
        // When adjustSpeed is false, 10000 ms at speed 2.0 gives 5000. A speed of zero skips the
        // division and returns the parent's value.
        if (!adjustSpeed && getSpeed() != 0) {
            return (int) (super.getDuration(false) / getSpeed());
        } else {
            return super.getDuration(adjustSpeed);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "%s,speed(%.3f),factor(%d)", super.toString(),
                getSpeed(), getMixFactor());
    }

    public void addClipTime(Rect rect, int startTimeMS) {
        // Each call adds one entry to each list using the same index argument. This keeps both
        // lists the same length so getClipTime can pair rectangle i with time i.
        long packedRect = rectToLong(rect);
        native_setArrayData(MO_ARRAY_INDEX_CLIP_LIST, -1, packedRect);//[0]-rect
        native_setArrayData(MO_ARRAY_INDEX_CLIP_TIME_LIST, -1, startTimeMS);//[1]-startTime
    }

    /**
     * Get the number of clip points
     *
     * @return Number of clip points
     */
    public int getClipListSize() {
        // Counts only the rectangle list and relies on addClipTime keeping the time list the same
        // length.
        return native_getArrayDataSize(MO_ARRAY_INDEX_CLIP_LIST);
    }

    /**
     * get point clip
     *
     * @param index index
     * @return the clip rectangle and time at the index position
     */
    public ClipPoint getClipTime(int index) {
        // The rectangle is unpacked from its long form, and the time is narrowed to int.
        long packedRect = native_getArrayData(MO_ARRAY_INDEX_CLIP_LIST, index);
        Rect rect = longToRect(packedRect);
        int startTime = (int) native_getArrayData(MO_ARRAY_INDEX_CLIP_TIME_LIST, index);
        return new ClipPoint(new RectF(rect), startTime);
    }


    /**
     * Deletes all clip points.
     *
     * @return if success to delete return true, otherwise return false
     */
    public boolean removeAllClipTimeList() {
        // Both lists are cleared even if the first removal reports failure. The method succeeds
        // only when both results are non-negative.
        int rectSize = native_removeArrayData(MO_ARRAY_INDEX_CLIP_LIST);
        int timeSize = native_removeArrayData(MO_ARRAY_INDEX_CLIP_TIME_LIST);
        return rectSize >= 0 && timeSize >= 0;
    }

    @Override
    public Rect getValidClipRectangleStart() {
        // When the start rectangle is empty, the first clip point's rectangle is rounded into it.
        final Rect r = getClipRectangleStart();
        if (r.isEmpty() && getClipListSize() > 0) {
            getClipTime(0).rectClip.round(r);
        }
        return r;
    }

    @Override
    public MediaObject2 clone() {
        return new VideoObject(this);
    }

    /**
     * These three flag pairs set or clear one bit each through appendFlag and removeFlag, and
     * existsFlag reads it back.
     */
    public void setAudioMute(boolean mute) {
        if (mute)
            appendFlag(EP_FLAG_AUDIO_MUTE);
        else
            removeFlag(EP_FLAG_AUDIO_MUTE);
    }

    public boolean isAudioMute() {
        return existsFlag(EP_FLAG_AUDIO_MUTE);
    }

    public void enableForceSW(boolean enable) {
        if (enable)
            appendFlag(EP_FLAG_FORCE_SW);
        else
            removeFlag(EP_FLAG_FORCE_SW);
    }

    public boolean forceSWEnabled() {
        return existsFlag(EP_FLAG_FORCE_SW);
    }

    public void enablePreloading(boolean enable) {
        if (enable)
            appendFlag(EP_FLAG_PRELOADING);
        else
            removeFlag(EP_FLAG_PRELOADING);
    }

    public boolean preloadingEnabled() {
        return existsFlag(EP_FLAG_PRELOADING);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The count comes from the rectangle list. Each entry is written as a rectangle followed
        // by a time, matching the order readFromParcel appends them.
        final int NUMBER_MAX = getClipListSize();
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeInt(NUMBER_MAX);
        for (int i = 0; i < NUMBER_MAX; i++) {
            dest.writeLong(native_getArrayData(MO_ARRAY_INDEX_CLIP_LIST, i));
            dest.writeLong(native_getArrayData(MO_ARRAY_INDEX_CLIP_TIME_LIST, i));
        }

    }

    @Override
    public void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        // Reads in the same order writeToParcel wrote: the audio byte, the count, then the pairs,
        // each re-appended to the two lists.
        hasAudio = src.readByte() == 1 ? true : false;
        final int NUMBER_MAX = src.readInt();
        for (int i = 0; i < NUMBER_MAX; i++) {
            native_setArrayData(MO_ARRAY_INDEX_CLIP_LIST, -1, src.readLong());
            native_setArrayData(MO_ARRAY_INDEX_CLIP_TIME_LIST, -1, src.readLong());
        }
    }

    /**
     * Used only by CREATOR, which fills the object from a parcel.
     */
    private VideoObject() {
    }

    /**
     * Clip element: clip rectangle and its time
     */
    public static class ClipPoint implements Parcelable {
        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel in) {
                return new ClipPoint(in);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };
        public final int clipTime;

        public final RectF rectClip;

        public ClipPoint(RectF rectClip, int clipTime) {
            this.rectClip = rectClip;
            this.clipTime = clipTime;
        }

        public ClipPoint(Parcel in) {
            // Reads the rectangle before the time, the same order writeToParcel writes them.
            rectClip = in.readParcelable(Rect.class.getClassLoader());
            clipTime = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(rectClip, flags);
            dest.writeInt(clipTime);
        }
    }
}
