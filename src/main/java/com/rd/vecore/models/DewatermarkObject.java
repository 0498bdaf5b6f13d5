/*
 * Holds one region of the preview to obscure by mosaic, blur or watermark removal: a rectangle
 * given as fractions of a parent view, a time range in seconds, a strength value and a type.
 * setVirtualVideo must come first, because it sets the parent pixel size and apply() throws
 * without a video and view. For mosaic and blur, apply() draws a white PNG mask sized to the
 * region, saves it to a temp file and wraps it in a CaptionLiteObject. The watermark type instead
 * builds an engine effect through createEffect(). Once applied, setters push changes through
 * refreshPreview to the video; parcel data starts with a tag and version that the reading
 * constructor checks.
 */
package com.rd.vecore.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.lib.utils.BitmapUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.caption.CaptionAnimation;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.internal.BoundEffect;
import com.rd.vecore.utils.MiscUtils;
import com.rd.vecore.utils.internal.TempFileUtils;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.VisualM;

/**
 * DewatermarkObject is a timeline object that covers a region of the preview window
 * with mosaic, blur or watermark removal.
 */
public class DewatermarkObject implements Parcelable {
    /**
     * Mask-backed caption built by apply() for mosaic and blur; it stays null until then and is
     * cloned, not shared, by both copy paths.
     */
    public CaptionLiteObject liteObject;
    /**
     * Start and end are in seconds; createEffect converts them to milliseconds with
     * MiscUtils.s2ms.
     */
    public float timelineStart;
    public float timelineEnd;
    @Deprecated
    public CaptionAnimation animation;
    /**
     * Pixel size of the view the rectangle is relative to; setVirtualVideo fills it from the
     * view's word layout, and apply() multiplies it by the rectangle's fractions.
     */
    public Point parentSize = new Point(1, 1);
    /**
     * Relative rectangle: with a parent of 1080x1920 and a rect 0.5 wide and 0.25 high, apply()
     * makes a 540x480 mask.
     */
    public RectF displayRectF = new RectF();
    public VirtualVideo virtualVideo;
    public VirtualVideoView videoView;
    /**
     * Gate for refreshPreview: until apply() sets it, setters change fields but push nothing to
     * the video.
     */
    public boolean isApplyEd = false;

    public Type type = Type.mosaic;
    /**
     * Strength in 0..1, clamped by setValue; it is written first after the parcel header.
     */
    public float value = 0.5f;

    public DewatermarkObject() {
    }


    /**
     * Associate this object with the virtual video object and its player.
     *
     * @param video
     * @param view
     * @throws InvalidArgumentException
     */
    public void setVirtualVideo(VirtualVideo video, VirtualVideoView view) throws InvalidArgumentException {
        // Both references are stored before the null check, so a call with a null argument still
        // overwrites the previous pair before throwing.
        virtualVideo = video;
        videoView = view;
        if (virtualVideo != null && videoView != null) {
            setParentSize(videoView.getWordLayout().getWidth(), videoView.getWordLayout().getHeight());
        } else {
            throw new InvalidArgumentException("setVirtualVideo mVirtualVideo is null | mPlayer is null ");
        }
    }

    /**
     * Size of the view the display rectangle is relative to,
     * used to compute the pixel size of the mask bitmap
     *
     * @param parentWidth
     * @param parentHeight
     */
    public void setParentSize(int parentWidth, int parentHeight) {
        this.parentSize.set(parentWidth, parentHeight);

    }

    /**
     * The copy shares the video, view and bound engine object but clones the lite object;
     * isApplyEd and the last bitmap sizes keep their defaults, so the copy starts unapplied.
     */
    public DewatermarkObject(DewatermarkObject source) {
        if (source != null) {
            virtualVideo = source.virtualVideo;
            videoView = source.videoView;
            timelineStart = source.timelineStart;
            timelineEnd = source.timelineEnd;
            // Going through the ordinal yields the same enum constant as the source.
            type = Type.values()[source.type.ordinal()];
            if (source.liteObject != null) {
                liteObject = source.liteObject.clone();
            }
            if (source.displayRectF != null) {
                displayRectF.set(source.displayRectF);
            }
            bindInternalObject = source.bindInternalObject;
            parentSize.set(source.parentSize.x, source.parentSize.y);
            value = source.value;
        }
    }

    /**
     * remove this DewatermarkObject
     */
    public void remove() {
        // Does nothing when the object was never attached to a video and view.
        if (virtualVideo != null && videoView != null) {
            virtualVideo.deleteDewatermark(videoView, this);
        }
    }

    /**
     * quit edit mode, applying the changes or only refreshing the preview
     *
     * @param isApply
     */
    public void quitEditCaptionMode(boolean isApply) {
        // Errors from apply() are printed and swallowed, so leaving edit mode never throws.
        if (isApply) {
            try {
                apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            refreshPreview();
        }
        // The view is refreshed on both paths, even when apply() failed.
        if (videoView != null) {
            videoView.refresh();
        }
    }

    /**
     * Releases whichever engine object is bound, by its type, then clears the binding so a second
     * call does nothing.
     */
    public void recycle() {
        Object internal = getBindInternalObject();
        if (internal instanceof AnimationEffects) {
            ((AnimationEffects) internal).recycle();
        } else if (internal instanceof BoundEffect) {
            ((BoundEffect) internal).release();
        }
        bindInternalObject(null);
    }

    public static final Creator<DewatermarkObject> CREATOR = new Creator<DewatermarkObject>() {
        @Override
        public DewatermarkObject createFromParcel(Parcel source) {
            return new DewatermarkObject(source);
        }

        @Override
        public DewatermarkObject[] newArray(int size) {
            return new DewatermarkObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Header tag plus version; the Parcel constructor reads value only when it finds this tag,
        // and otherwise rewinds.
        dest.writeString("191030DewatermarkObject");
        final int version = 1;
        dest.writeInt(version);
        dest.writeFloat(value);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        // Field order here must match the reading constructor exactly, from the timeline floats
        // through the type ordinal.
        dest.writeParcelable(animation, flags);
        dest.writeParcelable(parentSize, flags);
        dest.writeParcelable(displayRectF, flags);
        dest.writeParcelable(liteObject, flags);
        dest.writeByte((byte) (isApplyEd ? 1 : 0));
        dest.writeInt(this.type.ordinal());
    }

    @Override
    public DewatermarkObject clone() {
        DewatermarkObject object = new DewatermarkObject();
        object.timelineStart = timelineStart;
        object.timelineEnd = timelineEnd;
        object.animation = animation;
        object.parentSize = new Point(parentSize);
        object.displayRectF = new RectF(displayRectF);
        if (liteObject != null) {
            object.liteObject = liteObject.clone();
        }
        object.isApplyEd = isApplyEd;
        object.type = type;
        object.value = value;
        return object;
    }

    @SuppressWarnings("deprecation")
    public DewatermarkObject(Parcel in) {
        // The position is remembered so the reader can rewind when the header tag is missing.
        final int dataPosition = in.dataPosition();
        final String name = in.readString();
        if ("191030DewatermarkObject".equals(name)) {
            final int version = in.readInt();
            if (version >= 1) {
                value = in.readFloat();
            }
        } else {
            // Rewinding lets data without the header be read from its first float, and value keeps
            // its default of 0.5.
            in.setDataPosition(dataPosition);
        }

        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        animation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        parentSize = in.readParcelable(Point.class.getClassLoader());
        displayRectF = in.readParcelable(RectF.class.getClassLoader());
        liteObject = in.readParcelable(CaptionLiteObject.class
                .getClassLoader());

        isApplyEd = in.readByte() != 0;
        // The type is stored by ordinal, so reordering Type changes what earlier parcels decode
        // to.
        type = Type.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void bindInternalObject(Object object) {
        this.bindInternalObject = object;
    }

    public Object getBindInternalObject() {
        return bindInternalObject;
    }

    public Object bindInternalObject;//internal,do not use

    @Override
    public String toString() {
        return "DewatermarkObject{" +
                "hashCode =" + hashCode() +
                "，mType=" + type +
                ", mValue=" + value +
                ", mStartTimeline=" + timelineStart +
                ", mEndTimeline=" + timelineEnd +
                ", parentSize=" + parentSize +
                ", mDisplayRectF=" + displayRectF +
                ", isApplyEd=" + isApplyEd +
                '}';
    }

    /**
     * Applies and refreshes the preview in one step.
     */
    public void apply() throws InvalidArgumentException {
        apply(true);
    }

    public void apply(boolean callRefresh) throws InvalidArgumentException {
        // Requires setVirtualVideo to have attached both objects first.
        if (videoView == null || virtualVideo == null) {
            throw new InvalidArgumentException("apply   invalid  player. .");
        }

        // The watermark type builds no bitmap here; it only gets marked as applied below.
        if (type == Type.mosaic || type == Type.blur) {
            int width = parentSize.x;
            int height = parentSize.y;

            int displayWid = (int) (width * displayRectF.width());
            int displayHeight = (int) (height * displayRectF.height());
            // The mask is rebuilt when there is no lite object yet or either side changes by 5 px
            // or more: after 540x480, 543x482 reuses it, but 546x480 rebuilds.
            if (liteObject == null
                    || Math.abs(lastBitmapWidth - displayWid) >= 5
                    || Math.abs(lastBitmapHeight - displayHeight) >= 5) {
                Bitmap newBitmap = Bitmap.createBitmap(displayWid, displayHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(newBitmap);
                // The mask is an opaque white image covering the whole region. The bitmap is
                // recycled in finally even if saving fails, which throws before anything is marked
                // applied, so the next apply builds the mask again.
                cv.drawColor(Color.WHITE);
                cv.save();

                // hashCode plus nanoTime gives each rebuild its own file name, so a new mask never
                // overwrites an earlier one.
                String path = TempFileUtils
                        .getTempFilePath("sub_"
                                        + objectKey() + "_" + System.nanoTime(),
                                "png");
                try {
                    BitmapUtils.saveBitmapToFile(newBitmap, true, 100,
                            path);
                } catch (Exception e) {
                    throw new InvalidArgumentException("apply  mask not saved: " + path, e);
                } finally {
                    newBitmap.recycle();
                }

                // The new lite object replaces the old one, and its size comes from the video
                // resolution rather than the view.
                liteObject = createLiteObject(path, displayRectF);
                //Note. Save this parameter
                this.lastBitmapWidth = displayWid;
                this.lastBitmapHeight = displayHeight;
            } else {
                // For small size changes the existing mask is kept and only its placement moves,
                // using a copy of the rectangle.
                liteObject.setShowRectangle(new RectF(displayRectF));
            }
        }
        // Set for every type, so later setters start pushing updates.
        isApplyEd = true;
        if (callRefresh) {
            refreshPreview();
        }
    }

    /**
     * The caption size uses the video resolution: a 1280x720 video with a rect 0.5 wide and 0.25
     * high gives 640x180.
     */
    private CaptionLiteObject createLiteObject(String path, RectF displayRectF) {
        int videoWidth = videoView.getVideoWidth();
        int videoHeight = videoView.getVideoHeight();
        int width = (int) (videoWidth * displayRectF.width());
        int height = (int) (videoHeight * displayRectF.height());

        CaptionLiteObject captionLiteObject = new CaptionLiteObject(path, width, height);
        captionLiteObject.setTimelineRange(getTimelineStart(), getTimelineEnd());
        captionLiteObject.setShowRectangle(new RectF(this.displayRectF));
        // Filter config with a fixed engine filter id.
        VisualFilterConfig visualFilterConfig = new VisualFilterConfig(
                65554);
        // If changeFilter throws, the error is ignored and the caption is returned without the
        // filter or the mask flag.
        try {
            captionLiteObject.changeFilter(visualFilterConfig);
            captionLiteObject.setAppliedByMask(true);
        } catch (InvalidArgumentException e) {
        }

        return captionLiteObject;
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    /**
     * Pixel size of the last saved mask; both are 0 until the first apply() and feed the 5 px
     * rebuild test.
     */
    public int lastBitmapWidth;
    public int lastBitmapHeight;

    /**
     * key of this object, used in the temporary bitmap file name
     *
     * @return
     */
    private int objectKey() {
        // Identity of this instance, so two objects never share a temp file prefix unless hashCode
        // collides.
        return this.hashCode();
    }


    /**
     * Keeps the lite object that moveToDraft returns in place of the current one.
     */
    public void moveToDraft(String draftDir) {
        if (liteObject != null) {
            this.liteObject = liteObject.moveToDraft(draftDir);
        }
    }

    public void setTimelineRange(float start, float end) {
        setTimelineRange(start, end, true);
    }

    /**
     * set the timeline range
     *
     * @param start
     * @param end
     * @param refresh
     */
    public void setTimelineRange(float start, float end, boolean refresh) {
        // An unchanged range returns early and triggers no refresh.
        if (this.timelineStart != start || this.timelineEnd != end) {
            this.timelineStart = start;
            this.timelineEnd = end;
            // Mosaic and blur also need their lite object's range updated; the watermark type only
            // refreshes, and refresh=false stores the range alone.
            if ((type == Type.mosaic || type == Type.blur) && liteObject != null && refresh) {
                liteObject.setTimelineRange(timelineStart, timelineEnd);
                refreshPreview();
            } else if (type == Type.watermark && refresh) {
                refreshPreview();
            }
        }
    }

    /**
     * get the start Timeline
     *
     * @return
     */
    public float getTimelineStart() {
        return timelineStart;
    }

    /**
     * get the end Timeline
     *
     * @return
     */
    public float getTimelineEnd() {
        return timelineEnd;
    }

    /**
     * set the type and the display rectangle
     *
     * @param type
     * @param rectF
     * @throws InvalidArgumentException
     */
    public void setMORectF(Type type, RectF rectF) throws InvalidArgumentException {


        // Rejects an empty rectangle, where left >= right or top >= bottom.
        if (type == null || rectF == null || rectF.isEmpty()) {
            throw new InvalidArgumentException("showRectF is  " + null + " , type is " + type);
        }
        this.type = type;
        // Only stores the rectangle; apply() is needed before the mask follows it.
        setShowRectF(rectF);
    }

    public void setMOType(Type type) throws InvalidArgumentException {
        if (type == null) {
            throw new InvalidArgumentException("type is null");
        }
        this.type = type;
    }

    public void setShowRectF(RectF rectF) {
        // Copied so later changes to the caller's RectF do not move the region.
        displayRectF = new RectF(rectF);
    }


    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        if (value != this.value) {
            // Clamped to 0..1: 1.3 becomes 1 and -0.2 becomes 0; the equality test runs on the raw
            // input, so passing 1.3 when value is already 1 still refreshes.
            this.value = Math.max(0, Math.min(1, value));
            refreshPreview();
        }
    }


    public void updateCaption(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
        refreshPreview();
    }

    private void refreshPreview() {
        // Skipped before apply(), without a video or view, and while the player is playing.
        if (isApplyEd && virtualVideo != null && videoView != null && !videoView.isPlaying()) {
            virtualVideo.updateDewatermark(videoView, this);
        }
    }

    public Type getType() {
        return type;
    }

    /**
     * Dewatermark type
     */
    public enum Type {
        blur,
        mosaic,
        watermark
    }

    /**
     * Only the watermark type gets an engine effect, timed in milliseconds; mosaic and blur return
     * null because they work through the lite object.
     */
    public AnimationEffects createEffect() {
        if (type == Type.watermark) {
            VisualM.FilterParameters filter = new VisualM.FilterParameters(displayRectF);
            filter.setTimelineRange(MiscUtils.s2ms(getTimelineStart()), MiscUtils.s2ms(getTimelineEnd()));
            return new AnimationEffects(65558, filter, 0, 0);
        } else {
            return null;
        }
    }

}
