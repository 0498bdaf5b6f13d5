/*
 * Describes a timeline-ranged animation or filter effect whose properties live in a native object,
 * set through native_setData as packed longs. Show rectangles, clip rectangles and clip points are
 * kept on the Java side as fractions of the output size. applyOutputRectangle turns them into
 * pixels, pushes them to native code, and then calls onApply, repeating this only after the output
 * size changes. The animation constructors set the type, show rectangles, main-video flag and zero
 * angles; the filter constructors set zero size, zero angles, and a filter type with its
 * parameters. Parcel writing and reading follow the superclass state in the same field order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.utils.ParcelBuffer;

import java.util.ArrayList;
import java.util.List;

public class AnimationEffects extends VisualM implements AnimatedObject {
    /**
     * Each rect is in fractions of the output frame; applyOutputRectangle multiplies left/right by
     * the width and top/bottom by the height.
     */
    public RectF showStart;
    public RectF showEnd;
    public RectF clipStart;
    public RectF clipEnd;
    /**
     * True after onApply succeeded for the current output size; it is cleared when the size
     * changes from a non-zero value.
     */
    public boolean applied;
    /**
     * Timed clip rectangles, also in fractions; they reach native code only through
     * applyOutputRectangle.
     */
    public List<VideoObject.ClipPoint> clipPoints = new ArrayList<>();

    public AnimationEffects(MediaObject2.AnimationType type, int timelineFrom, int timelineTo) {
        this(0, type, timelineFrom, timelineTo, null, null);
    }

    public AnimationEffects(int intrinsicDuration, MediaObject2.AnimationType type, int timelineFrom, int timelineTo) {
        this(intrinsicDuration, type, timelineFrom, timelineTo, null, null);
    }

    /**
     * @param intrinsicDuration
     * @param type
     * @param timelineFrom
     * @param timelineTo
     * @param clipShowStartF   起始显示区域
     * @param clipShowEndF     结束显示区域
     */
    public AnimationEffects(int intrinsicDuration, MediaObject2.AnimationType type, int timelineFrom, int timelineTo, RectF clipShowStartF, RectF clipShowEndF) {
        // Chains to the no-arg constructor first, so blending is off before the animation settings
        // are applied.
        this();
        this.setIntrinsicDuration(intrinsicDuration);
        this.setAnimationType(type);
        setShowRectangle(clipShowStartF, clipShowEndF);
        setTimelineRange(timelineFrom, timelineTo);
        setAppliedByMainVideo(true);
        setShowAngle(0, 0);
    }

    public AnimationEffects(AnimationEffects source) {
        super(source);
        // The fractional rects and clip points are kept only here, so the copy takes its own.
        showStart = source.showStart == null ? null : new RectF(source.showStart);
        showEnd = source.showEnd == null ? null : new RectF(source.showEnd);
        clipStart = source.clipStart == null ? null : new RectF(source.clipStart);
        clipEnd = source.clipEnd == null ? null : new RectF(source.clipEnd);
        // Only the list is new; its ClipPoint entries are the same objects as in source.
        clipPoints.addAll(source.clipPoints);
    }

    public AnimationEffects() {
        super();
        // Every constructor passes through here, so each effect starts with blending disabled.
        setBlendEnabled(false);
    }


    /**
     * 过滤器
     *
     * @param timelineFrom 渲染起始位置
     * @param timelineTo   渲染结束位置
     */
    public AnimationEffects(int timelineFrom, int timelineTo) {
        this(0, timelineFrom, timelineTo);
    }

    public AnimationEffects(int filterType) {
        this(filterType, 0, 0);
    }

    /**
     * 过滤器
     *
     * @param filterType           过滤器类型
     * @param timelineFrom 渲染起始位置
     * @param timelineTo   渲染结束位置
     */
    public AnimationEffects(int filterType, int timelineFrom, int timelineTo) {
        this(filterType, 0, timelineFrom, timelineTo);
    }

    public AnimationEffects(int filterType, int filterParams, int timelineFrom, int timelineTo) {
        this();
        setTimelineRange(timelineFrom, timelineTo);
        // Width and height start at 0, so the first applyOutputRectangle does not clear applied.
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        setFilterType(filterType, filterParams);
    }

    public AnimationEffects(int filterType, VisualM.FilterParameters parameters, int timelineFrom, int timelineTo) {
        this();
        setTimelineRange(timelineFrom, timelineTo);
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        setFilterType(filterType, parameters);
    }

    public AnimationEffects(int filterType, VisualM.FilterParameters parameters) {
        this(filterType, parameters, 0, 0);
    }

    @Override
    public int getMediaObjectType() {
        // Reading the type also sets the id to the hash code, as a side effect.
        setId(hashCode());
        return MO_TYPE_ANIMATION_EFFECTS;
    }

    @Override
    public void setAnimationType(AnimationType type) {
        setAnimationType(type, InterpolatorType.LINER);
    }

    @Override
    public void setAnimationType(AnimationType type, InterpolatorType interpolatorType) {
        // 高位存插值类型，低位存动画类型
        long value = (((long) interpolatorType.ordinal() << 32) & 0xffff00000000L) | ((long) type.ordinal());
        native_setData(MO_INDEX_MOVE_CLASS, value);
    }

    @Override
    public AnimationType getAnimationType() {
        // Only the low 16 bits are read back, so the interpolator half is ignored here.
        return AnimationType.valueOf(native_getInteger(MO_INDEX_MOVE_CLASS) & 0xffff);
    }

    public void setAppliedByMainVideo(boolean applied) {
        if (applied) {
            // The main-video choice is kept as a flag bit rather than a field.
            appendFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
        } else {
            removeFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
        }
    }

    public boolean isAppliedByMainVideo() {
        return existsFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
    }

    /**
     * 设置过滤器参数
     *
     * @param filterType   过滤器类型
     * @param filterPrams ,开始参数
     */
    public void setFilterType(int filterType, int filterPrams) {
        // The int and float forms both wrap the value in a single-value FilterParameters.
        setFilterType(filterType, new FilterParameters(filterPrams));
    }
    public void setFilterType(int filterType, float filterPrams) {
        setFilterType(filterType, new FilterParameters(filterPrams));
    }

    @Override
    public int addFilterParametersData(int index, VisualM.FilterParameters parameters, ParcelBuffer writer, boolean reset, boolean callFramework) {
        // Unless the list is reset, the index (clamped to at least 0) is written before the
        // parameters. A null parameter set is written as a default one.
        if (!reset) {
            if (index < 0) {
                index = 0;
            }
            writer.writeInt(index);
        }
        (parameters == null ? new VisualM.FilterParameters() : parameters).writeToParcel(writer);
        // Example: reset false and index -3 write 0 and then the parameters, and return 0; with
        // reset true, nothing but the parameters is written and -3 is returned.
        return index;
    }

    @Override
    public void setShowRectangle(RectF startF, RectF endF) {
        // The rects are copied, so later edits to the caller's RectF do not change this effect.
        showStart = new RectF(startF);
        showEnd = new RectF(endF);
    }

    public AnimationEffects setClipRectangle(RectF startF, RectF endF) {
        clipStart = new RectF(startF);
        clipEnd = new RectF(endF);
        return this;
    }

    /**
     * 获取开始矩形位置
     */
    public RectF getShowRectangleStartF() {
        return showStart;
    }

    /**
     * 获取结束矩形位置
     */
    public RectF getShowRectangleEndF() {
        return showEnd;
    }
    /**
     * 获取PIP的显示裁剪区域
     */
    public RectF getClipRectangleStartF() {
        return clipStart;
    }

    /**
     * 获取PIP的显示裁剪区域
     */
    public RectF getClipShowRectangleEndF() {
        return clipEnd;
    }

    @Override
    public void setShowAngle(int startAngle, int endAngle) {
        setShowAngle(startAngle, endAngle, new PointF(0.5f, 0.5f));
    }

    @Override
    public void setShowAngle(int startAngle, int endAngle, PointF rotateCenter) {
        // 旋转中心超出范围时的默认值
        long anchor = 5000L << 16 | 5000L;
        // A centre inside [0, 1] is scaled by 10000, so (0.25, 0.75) packs as 2500<<16 | 7500.
        // Values from 0 to 4999 are packed as given; anything else keeps the 5000/5000 default.
        if ((rotateCenter.x >= 0 && rotateCenter.x <= 1) && (rotateCenter.y >= 0 && rotateCenter.y <= 1)) {
            anchor = (long) ((rotateCenter.x * 10000)) << 16 | (long) (rotateCenter.y * 10000);
        } else {
            if (rotateCenter.x <= 4999f && rotateCenter.y <= 4999f && rotateCenter.x >= 0f && rotateCenter.y >= 0f)
                anchor = (long) (rotateCenter.x) << 16 | (long) (rotateCenter.y);
        }
        // Negative angles are stored offset by 0xffff so that they fit 16 bits; for example, -90
        // becomes 65445.
        if (endAngle < 0) {
            endAngle += 0xffff;
        }
        if (startAngle < 0) {
            startAngle += 0xffff;
        }
        // The layout is: anchor in bits 32 and up, start angle in bits 16–31, end angle in bits
        // 0–15.
        long value = anchor << 32 | (long) (startAngle) << 16 | endAngle;
        native_setData(MO_INDEX_SHOW_ANGLE_PARAMS, value);
    }

    @Override
    public int getShowAngleStart() {
        long value = native_getLong(MO_INDEX_SHOW_ANGLE_PARAMS);
        int startAngle = (int) ((value >> 16) & 0x0000ffff);
        // This undoes the setter's offset: 65445 is above 32767, so it becomes 65445 - 65535 =
        // -90.
        if (startAngle > 32767) {
            startAngle -= 0xffff;
        }
        return startAngle;
    }

    @Override
    public int getShowAngleEnd() {
        long value = native_getLong(MO_INDEX_SHOW_ANGLE_PARAMS);
        int endAngle = (int) (value & 0x0000ffff);
        if (endAngle > 32767) {
            endAngle -= 0xffff;
        }
        return endAngle;
    }

    @Override
    public int getIntrinsicDuration() {
        int intrinsicDuration = super.getIntrinsicDuration();
        // A zero duration falls back to the timeline span; for example, from 1000 to 4000 gives
        // 3000.
        if (intrinsicDuration == 0) {
            intrinsicDuration = getTimelineTo() - getTimelineFrom();
        }
        return intrinsicDuration;
    }

    public void addClipTime(RectF rectClip, int clipTime) {
        this.clipPoints.add(new VideoObject.ClipPoint(rectClip, clipTime));
    }

    public int getClipListSize() {
        return this.clipPoints.size();
    }

    public VideoObject.ClipPoint getClipTime(int index) {
        return this.clipPoints.get(index);
    }

    public void removeAllClipPoints() {
        this.clipPoints.clear();
    }

    private void addNativeClipPoint(Rect rectClip, int clipTime) {
        // A rect and its time go into two separate native arrays, one entry each, so the arrays
        // must be filled and cleared together.
        this.native_setArrayData(MO_ARRAY_INDEX_CLIP_LIST, -1, rectToLong(rectClip));
        this.native_setArrayData(MO_ARRAY_INDEX_CLIP_TIME_LIST, -1, clipTime);
    }

    private boolean clearNativeClipPoints() {
        int rectsResult = this.native_removeArrayData(MO_ARRAY_INDEX_CLIP_LIST);
        int timesResult = this.native_removeArrayData(MO_ARRAY_INDEX_CLIP_TIME_LIST);// 分别清除
        // Succeeds only if neither native removal reports a negative result.
        return rectsResult >= 0 && timesResult >= 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror readFromParcel exactly, including each presence byte before its
        // rect; a null rect is the presence byte alone.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (applied ? 1 : 0));
        dest.writeByte((byte) (showStart != null ? 1 : 0));
        if (showStart != null) dest.writeParcelable(showStart, flags);
        dest.writeByte((byte) (showEnd != null ? 1 : 0));
        if (showEnd != null) dest.writeParcelable(showEnd, flags);
        dest.writeByte((byte) (clipStart != null ? 1 : 0));
        if (clipStart != null) dest.writeParcelable(clipStart, flags);
        dest.writeByte((byte) (clipEnd != null ? 1 : 0));
        if (clipEnd != null) dest.writeParcelable(clipEnd, flags);
        // Clip points go last, as a parcelable array, possibly empty.
        VideoObject.ClipPoint[] points = new VideoObject.ClipPoint[clipPoints.size()];
        clipPoints.toArray(points);
        dest.writeParcelableArray(points, flags);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        applied = in.readByte() == 1;
        // A rect whose presence byte is 0 keeps its current value, which is null on the fresh
        // object CREATOR builds.
        if (in.readByte() == 1) {
            showStart = in.readParcelable(AnimationEffects.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            showEnd = in.readParcelable(AnimationEffects.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            clipStart = in.readParcelable(AnimationEffects.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            clipEnd = in.readParcelable(AnimationEffects.class.getClassLoader());
        }
        Parcelable[] points = in.readParcelableArray(AnimationEffects.class.getClassLoader());
        // The list is replaced, not appended to, so reading twice does not duplicate points.
        clipPoints = new ArrayList<>();
        for (int i = 0; points != null && i < points.length; i++) {
            clipPoints.add((VideoObject.ClipPoint) points[i]);
        }
    }

    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor editor) {
        synchronized (this) {
            synchronized (this) {
                // applied is cleared only when a previously set non-zero width or height changes;
                // moving from 0 to a size keeps it.
                if ((width != getWidth() && getWidth() != 0) || (height != getHeight() && getHeight() != 0)) {
                    applied = false;
                }
                setWidth(width);
                setHeight(height);
                if (showStart != null) {
                    // Example: showStart (0.25, 0, 0.75, 1) at 1280x720 gives Rect(320, 0, 960,
                    // 720).
                    Rect rect = new Rect(Math.round(showStart.left * width), Math.round(showStart.top * height), Math.round(showStart.right * width), Math.round(showStart.bottom * height));
                    // An empty rect, such as all zeros, is widened to the full output frame.
                    if (rect.isEmpty()) {
                        rect.set(0, 0, width, height);
                    }
                    native_setData(MO_INDEX_RC_START, rectToLong(rect));
                } else {
                    // A missing rect is sent as 0.
                    native_setData(MO_INDEX_RC_START, 0);
                }
                if (showEnd != null) {
                    Rect rect = new Rect(Math.round(showEnd.left * width), Math.round(showEnd.top * height), Math.round(showEnd.right * width), Math.round(showEnd.bottom * height));
                    if (rect.isEmpty()) {
                        rect.set(0, 0, width, height);
                    }
                    native_setData(MO_INDEX_RC_END, rectToLong(rect));
                } else {
                    native_setData(MO_INDEX_RC_END, 0);
                }
                if (clipStart != null) {
                    Rect rect = new Rect(Math.round(clipStart.left * width), Math.round(clipStart.top * height), Math.round(clipStart.right * width), Math.round(clipStart.bottom * height));
                    if (rect.isEmpty()) {
                        rect.set(0, 0, width, height);
                    }
                    native_setData(MO_INDEX_RC_CLIP_START, rectToLong(rect));
                } else {
                    native_setData(MO_INDEX_RC_CLIP_START, 0);
                }
                if (clipEnd != null) {
                    Rect rect = new Rect(Math.round(clipEnd.left * width), Math.round(clipEnd.top * height), Math.round(clipEnd.right * width), Math.round(clipEnd.bottom * height));
                    if (rect.isEmpty()) {
                        rect.set(0, 0, width, height);
                    }
                    native_setData(MO_INDEX_RC_CLIP_END, rectToLong(rect));
                } else {
                    native_setData(MO_INDEX_RC_CLIP_END, 0);
                }
                // The native lists are cleared before they are refilled, so repeated calls do not
                // pile up clip points.
                clearNativeClipPoints();
                for (int i = 0; i < this.clipPoints.size(); i++) {
                    Rect rect = new Rect();
                    RectF rectF = this.clipPoints.get(i).rectClip;
                    rect.set(Math.round(rectF.left * width), Math.round(rectF.top * height), Math.round(rectF.right * width), Math.round(rectF.bottom * height));
                    addNativeClipPoint(rect, this.clipPoints.get(i).clipTime);
                }
                // onApply runs only while applied is false, so a successful apply is not repeated
                // until the size changes.
                if (!applied) {
                    applied = onApply(editor);
                }
            }
        }
    }

    @Override
    public MediaObject2 clone() {
        // Copies are made with the copy constructor; this method always throws.
        throw new UnsupportedOperationException("Not support!");
    }

    /**
     * Returning true marks the effect applied for the current output size; this base version
     * always succeeds.
     */
    public boolean onApply(EnhanceVideoEditor editor) {
        return true;
    }

    public static final Parcelable.Creator<AnimationEffects> CREATOR = new Parcelable.Creator<AnimationEffects>() {
        @Override
        public AnimationEffects createFromParcel(Parcel in) {
            // Builds through the no-arg constructor, so blending is off and the rects are null
            // before the parcel is read.
            AnimationEffects object = new AnimationEffects();
            object.readFromParcel(in);
            return object;
        }

        @Override
        public AnimationEffects[] newArray(int size) {
            return new AnimationEffects[size];
        }
    };
}
