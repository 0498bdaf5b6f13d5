package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media object type 5, an ImageObject whose defaults are set for blending over other content.
 */
public class SEO extends ImageObject {
    public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {
        @Override
        public SEO createFromParcel(Parcel source) {
            SEO seo = new SEO();
            seo.readFromParcel(source);
            return seo;
        }

        @Override
        public SEO[] newArray(int size) {
            return new SEO[size];
        }
    };

    /**
     * create a special effect object
     *
     * @param path    the media file path.
     * @param srcW    the width.
     * @param srcH    the height.
     */
    public SEO(String path, int srcW, int srcH) {
        this(srcW, srcH);
        setMediaFilePath(path);
    }

    /**
     * create SEO effect instance
     *
     * @param srcW    the width.
     * @param srcH    the height.
     */
    public SEO(int srcW, int srcH) {
        // Defaults: layout mode 0, repeat indices -1, blending on in one-mode.
        setWidth(srcW);
        setHeight(srcH);
        setLayoutMode(MEDIA_LAYOUT_MODE_NONE);
        setRepeatStartIndex(-1);
        setRepeatEndIndex(-1);
        setBlendEnabled(true);
        setBlendOneMode(true);
    }

    /**
     * Clone an object from the passed in object.
     * With properties the same.
     *
     * @param copy the source SEO.
     * @see {@link MediaObject2#MediaObject2(MediaObject2)}
     */
    public SEO(SEO copy) {
        super(copy);
    }

    public SEO() {

    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return MO_TYPE_SUBTITLES_EFFECTS;
    }

    public boolean addMediaFilePath(long duration, String path) {
        // Index -1 is passed to setMediaSourcePath for every path added this way.
        return setMediaSourcePath(-1, duration, path);
    }

    @Override
    public boolean setTimelineRange(int timeOffset, int timeEnd) {
        return super.setTimelineRange(timeOffset, timeEnd);
    }

    public void setRepeatStartIndex(int repeatStartIndex) {
        setExternalProperty(6, repeatStartIndex);
    }

    public void setRepeatEndIndex(int repeatEndIndex) {
        setExternalProperty(7, repeatEndIndex);
    }

    /**
     * set the object clip rectangles; when animated and destRect is empty, srcRect is used for both.
     *
     * @param srcRect  the source area location
     * @param destRect the destination area location
     */
    @Override
    public void setClipRectangle(Rect srcRect, Rect destRect) {
        // The first argument goes to native slot 16 and the second to slot 17; a null rectangle is
        // stored as 0.
        native_setData(MO_INDEX_RC_CLIP_START, srcRect != null ? rectToLong(srcRect) : 0);
        // For any animation type past static, an empty or null destination copies the source, so
        // both slots hold the same rectangle.
        if (getAnimationType().ordinal() > MediaObject2.AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal() && srcRect != null
                && !srcRect.isEmpty() && (destRect == null || destRect.isEmpty()))
            destRect = new Rect(srcRect);
        native_setData(MO_INDEX_RC_CLIP_END, destRect != null ? rectToLong(destRect) : 0);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
