package com.rd.xpk.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.utils.ParcelBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 所有的视图对象的超类，封装视图的通用操作.<br>
 * A VisualM describes the visual effects applied onto a video layer.
 */
public abstract class VisualM extends MediaObject2 implements VisualMedia, Layoutable {

	public final static int EP_INDEX_LAYOUT_MODE = 1,
			EP_INDEX_GRAY_COLOR_RANGE = 2,
			EP_INDEX_GRAY_CLIP = 3,
			EP_INDEX_BACKGROUND_FILTER_CONFIG = 4,
			EP_INDEX_BLEND_PARAMETERS = 5,
			EP_INDEX_MAX = EP_INDEX_BLEND_PARAMETERS;

	public static final int EP_FLAG_SHIFT_VISUALM = 10;

	/**
	 * Bit flags of a VisualM.
	 */
	public final static long EP_FLAG_FILTER_DISABLE = 1L,
			EP_FLAG_APPLIED_BY_MAIN_VIDEO = 2L,
			/**
			 * 静音.<br>
			 * flag of audio mute.
			 */
			EP_FLAG_AUDIO_MUTE = 4L,

			/**
			 * 循环显示.<br>
			 * Display loops.
			 */
			EP_FLAG_REPEAT = 8L,

			/**
			 * 强制软编.<br>
			 * force software encoding and decoding.
			 */
			EP_FLAG_FORCE_SW = 16L,

			/**
			 * 预加载.<br>
			 * preloading.
			 */
			EP_FLAG_PRELOADING = 32L,

			EP_FLAG_VISIBILITY = 64L,

			EP_FLAG_BLEND_ONE_MODE = 128L,

			EP_FLAG_BACKGROUND_VISIABLE = 256L,

			EP_FLAG_BLEND_ENABLED = 512L,

			/**
			 * 合并媒体加载.<br>
			 */
			EP_FLAG_MERGE_MEDIA_LOAD = 1024L,

			/**
			 * 使用图片格式.<br>
			 * set by {@link #setImageFormat(int, byte[])}.
			 */
			EP_FLAG_USE_IMAGE_FORMAT = 2048L,

			EP_FLAG_NONE_DEFAULT_OUTPUT = 4096L,

			/**
			 * 延迟加载.<br/>
			 */
			EP_FLAG_DELAYED_LOAD = 8192L;
	/**
	 * 定制滤镜特效起始编号
	 */
	public static final int CUSTOM_ACV_FILTER_ID_START = 256;
	/**
	 * Extended types are this base plus an offset, e.g. FILTER_TYPE_DARK is 65547. The 65555 and
	 * 65556 used in the filter list code are base + 19 and base + 20.
	 */
	public static final int FILTER_ID_EXTRA_BASE = 65536;
	// filter types.
	/**
	 * 默认类型，无特效.
	 */
	public final static int FILTER_TYPE_NORMAL = 0;
	/**
	 * 灰度特效
	 */
	public final static int FILTER_TYPE_GRAY = 1;
	/**
	 * 冷调特效
	 */
	public final static int FILTER_TYPE_COLD = 3;
	/**
	 * 褐色特效
	 */
	public final static int FILTER_TYPE_SEPIA = 2;
	/**
	 * 暖调特效
	 */
	public final static int FILTER_TYPE_WARM = 4;
	/**
	 * 查找表特效
	 */
	public final static int FILTER_TYPE_LOOKUP = FILTER_ID_EXTRA_BASE + 1;
	/**
	 * 调暗特效
	 */
	public final static int FILTER_TYPE_DARK = FILTER_ID_EXTRA_BASE + 11;
	/**
	 * 高斯模糊特效
	 */
	public final static int FILTER_TYPE_GAUSSIAN_BLUR = FILTER_ID_EXTRA_BASE + 12;
	/**
	 * 美颜特效
	 */
	public final static int FILTER_TYPE_BEAUTIFY = FILTER_ID_EXTRA_BASE + 13;
	public final static int FILTER_TYPE_SKIN_BEAUTIFY = FILTER_ID_EXTRA_BASE + 14;
	public final static int FILTER_TYPE_COLOR_SEPARATION = FILTER_ID_EXTRA_BASE + 15;
	public final static int FILTER_TYPE_SPOT_LIGHTS = FILTER_ID_EXTRA_BASE + 16;
	public final static int FILTER_TYPE_VIGNETTE = FILTER_ID_EXTRA_BASE + 17;
	public final static int FILTER_TYPE_PIXELATION = FILTER_ID_EXTRA_BASE + 18;
	public final static int FILTER_TYPE_ECHO = FILTER_ID_EXTRA_BASE + 21;
	public final static int FILTER_TYPE_DEWATERMARK = FILTER_ID_EXTRA_BASE + 22;
	public final static int FILTER_TYPE_PENCIL_SKETCH = FILTER_ID_EXTRA_BASE + 23;

	/**
	 * 开始定制滤镜特效编号
	 */
	public final static int FILTER_TYPE_CUSTOM_START = 512;

	public MGroup parentGroup;
	public int layoutMode = MEDIA_LAYOUT_MODE_KEEP;

	public boolean needAppendNormalFilter = true;
	/**
	 * Filter types in list order, held only in memory and not parcelled. addFilterTypeFinished
	 * copies entry 0 into the low 32 bits of data slot 4.
	 */
	public List<Integer> filterTypeIds = new ArrayList<Integer>();

	public VisualM() {
		super();
		setParentGroup(null);
		setMediaFilePath(null);
		setVisibility(true);
		// Pushes the field's default of 1 into the layout-mode external property.
		setLayoutMode(getLayoutMode());
		setShowAngle(0, 0);
		setFilterDisable(false);
		setExternalProperty(VisualM.EP_INDEX_GRAY_COLOR_RANGE, 0);
		setExternalProperty(VisualM.EP_INDEX_GRAY_CLIP, 0);
		setExternalProperty(VisualM.EP_INDEX_BACKGROUND_FILTER_CONFIG, 0);
		setExternalProperty(VisualM.EP_INDEX_BLEND_PARAMETERS, 0);
		// Must come before setBackgroundFilterType, which stores nothing unless this flag is set.
		setBackgroundVisiable(true);
		setBackgroundFilterType(VisualM.FILTER_TYPE_DARK, 0.45f);
	}

	public VisualM(MediaObject2 origin) {
		super(origin);
		// Field initializers run after super(origin), so layoutMode is the default 1 here, and
		// that 1 is written to the property. needAppendNormalFilter and filterTypeIds likewise
		// start fresh.
		setLayoutMode(getLayoutMode());

	}

	/**
	 * 设置图片编码格式.<br>
	 * @param encIndex 编码枚举值
	 * @param buff 附加的格式数据, may be null
	 */
	public void setImageFormat(int encIndex, byte[] buff) {
		// The flag is set, then data slot 0 takes encIndex as 4 little-endian bytes, so 3 becomes
		// 03 00 00 00. Slot 1 is left untouched when buff is null or empty.
		appendFlag(VisualM.EP_FLAG_USE_IMAGE_FORMAT);
		ByteBuffer endian = ByteBuffer.allocate(4).order(
				ByteOrder.LITTLE_ENDIAN);
		endian.rewind();
		endian.putInt(encIndex);
		native_setData(0,
				endian.array());
		if (buff != null && buff.length > 0)
			native_setData(1, buff);
	}

	public void setIntrinsicSize(int w, int h) {
		setWidth(w);
		setHeight(h);
	}

	/**
	 * Set the transition that be applied onto this VisualM when VisualM start
	 * playback.
	 *
	 * @param t
	 *            The transition to be applied.
	 * @see Transition
	 */

	public void setTransitionIn(Transition t) {
		// A null t throws NullPointerException here.
		native_setData(MO_INDEX_TRANSITION_IN, t.getId());
	}

	/**
	 * Get the transition effet id that be applied onto this VisualM when
	 * playback.
	 *
	 * @see #setTransitionIn(Transition)
	 * @return the transition id be setted.
	 */
	public int getTransitionInId() {
		return native_getInteger(MO_INDEX_TRANSITION_IN);
	}

	/**
	 * Sets the transition that be applied onto this VisualM when stop playback.
	 *
	 * @param t
	 *            The transition to be applied.
	 * @see Transition
	 */
	public void setTransitionOut(Transition t) {
		native_setData(MO_INDEX_TRANSITION_OUT, t.getId());
	}

	/**
	 * Get the transition effet id that be applied onto when this VisualM stop
	 * playbacking.
	 *
	 * @see #setTransitionOut(Transition)
	 * @return the transition id be setted.
	 */
	public int getTransitionOutId() {
		return native_getInteger(MO_INDEX_TRANSITION_OUT);
	}

	/**
	 * Set video playback animation effects
	 *
	 * @param type
	 *            Animation type enumeration values.
	 */
	public void setAnimationType(AnimationType type) {
		setAnimationType(type, InterpolatorType.LINER);
	}

	/**
	 * Set video playback animation effects
	 *
	 * @param type
	 *            Animation type enumeration values.
	 * @param t
	 *            Interpolation of the animation.
	 */
	public void setAnimationType(AnimationType type, InterpolatorType t) {
		// Slot 13 holds the interpolator ordinal in the high 32 bits and the animation ordinal in
		// the low 32. Ordinal 2 with interpolator 1 gives 0x100000002.
		long value = ((long) t.ordinal()) << 32;
		value |= type.ordinal();
		native_setData(MO_INDEX_MOVE_CLASS, value);
	}

	/**
	 * Get video playback animation effects
	 *
	 * @return Animation type enumeration values.
	 */
	public AnimationType getAnimationType() {
		// Only the low 16 bits of the stored value are read as the animation type.
		return AnimationType.valueOf(native_getInteger(MO_INDEX_MOVE_CLASS) & 0xFFFF);
	}

	/**
	 * Get video playback animation interpolation effects
	 *
	 * @return Interpolation enumeration values.
	 */
	public InterpolatorType getAnimationInterpolation() {
		return  InterpolatorType.valueOf((int) (native_getLong(MO_INDEX_MOVE_CLASS) >> 32));
	}


	/**
	 * Return the media intrinsic width.
	 *
	 * @return The width property.
	 */
	public int getIntrinsicWidth() {
		return super.getWidth();
	}

	/**
	 * Return the media display width.
	 *
	 * @return The width property.
	 */
	@Override
	public int getWidth() {
		// At 90, 270 or -90 degrees the intrinsic sides swap, so a 1920x1080 source at 90 reports
		// width 1080.
		return getAngle() % 180 == 0 ? getIntrinsicWidth()  : getIntrinsicHeight();
	}

	/**
	 * Return the media intrinsic height.
	 *
	 * @return The height property.
	 */
	public int getIntrinsicHeight() {
		return super.getHeight();
	}

	/**
	 * Return the media display height.
	 *
	 * @return The height property
	 */
	@Override
	public int getHeight() {
		return getAngle() % 180 == 0 ? getIntrinsicHeight() :  getIntrinsicWidth();
	}

	public int getAngle() {
		return native_getInteger(MO_INDEX_ANGLE_OR_AUDIO_TYPE);
	}
	/**
	 * Set rotate angle for VisualM in degrees, rounded down to a multiple of 90.
	 *
	 * @param mAngle
	 *             rotate angle.
	 */
	public void setAngle(int mAngle) {
		// Integer division truncates toward zero: 135 gives 90 and -135 gives -90.
		mAngle = mAngle / 90 * 90;
		// The high 32 bits of slot 20 are kept and only the low 32 bits take the angle.
		native_setData(MO_INDEX_ANGLE_OR_AUDIO_TYPE, ~0xFFFFFFFFL
				& native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE) | (mAngle & 0xFFFFFFFFL));
	}
	/**
	 * Set the visibility of a visual.
	 *
	 * @param isVisible
	 *            true is this visual is visible, else invisible.
	 * @return this object.
	 */
	public VisualM setVisibility(boolean isVisible) {
		if (isVisible)
			appendFlag(VisualM.EP_FLAG_VISIBILITY);
		else
			removeFlag(VisualM.EP_FLAG_VISIBILITY);
		return this;
	}

	/**
	 * Query the visibility of this visual object.
	 *
	 * @return true is this visual is visible.
	 */
	public boolean isVisibility() {
		return existsFlag(VisualM.EP_FLAG_VISIBILITY);
	}

	/**
	 * @param enable true to set the blend one mode flag.
	 */
	public void setBlendOneMode(boolean enable) {
		if (enable)
			appendFlag(VisualM.EP_FLAG_BLEND_ONE_MODE);
		else
			removeFlag(VisualM.EP_FLAG_BLEND_ONE_MODE);
	}

	/**
	 * 设置是否启用画面合成
	 * @param enable true to enable blending.
	 */
	public void setBlendEnabled(boolean enable) {
		if (enable)
			appendFlag(VisualM.EP_FLAG_BLEND_ENABLED);
		else
			removeFlag(VisualM.EP_FLAG_BLEND_ENABLED);
	}

	public boolean isBlendEnabled() {
		return existsFlag(VisualM.EP_FLAG_BLEND_ENABLED);
	}

	/**
	 * Set the position and size of VisualM.
	 *
	 * @param startRect
	 *            At the start time of this visual, the position and size of
	 *            visual.
	 * @param endRect
	 *            At end time of this visual, the position and size of visual.
	 */
	@Override
	public void setShowRectangle(Rect startRect, Rect endRect) {
		super.setShowRectangle(startRect, endRect);
	}

	@Deprecated
	public void setShowRectangle(Rect startRect, Rect endRect,
			int duration, int frameRate) {
		// duration and frameRate are ignored.
		setShowRectangle(startRect, endRect);
	}

	/**
	 * Get the show rectangle of start point.
	 *
	 * @return The start rectangle.
	 * @see #setShowRectangle(Rect, Rect)
	 */
	public Rect getShowRectangleStart() {
		return longToRect(native_getLong(MO_INDEX_RC_START));
	}
	/**
	 * Get the show rectangle of end point.
	 *
	 * @return The end rectangle.
	 * @see #setShowRectangle(Rect, Rect)
	 */
	public Rect getShowRectangleEnd() {
		return longToRect(native_getLong(MO_INDEX_RC_END));
	}

	@Override
	public void setShowRectangle(RectF startRect, RectF endRect) {
		super.setShowRectangle(startRect, endRect);
	}

	@Deprecated
	public void setShowRectangle(RectF startRect, RectF endRect,
			int duration, int frameRate) {
		setShowRectangle(startRect, endRect);
	}

	public void setShowQuad2(Quadrilateral drawing) {
		// Quads and timings are cleared first, so the list then holds only this quad, with no
		// timing.
		removeShowQuad2List();
		addShowQuad2AndTime(drawing, -1);
	}

	public void addShowQuad2AndTime(Quadrilateral shape, int beatrandom) {
		addShowQuad2AndTime(shape, beatrandom, 0);
	}

	public void addShowQuad2AndTime(Quadrilateral shape,
			int beatrandom, int type) {
		// Each quad writes four entries to array 5 in the order top-left, top-right, bottom-left,
		// bottom-right. A null quad writes four zeros, so it still takes four entries.
		if (shape != null) {
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_LIST, -1,
					shape.getTopLeftRange());
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_LIST, -1,
					shape.getTopRightRange());
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_LIST, -1,
					shape.getButtomLeftRange());
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_LIST, -1,
					shape.getButtomRightRange());
		} else {
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_LIST, -1, 0l);
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_LIST, -1, 0l);
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_LIST, -1, 0l);
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_LIST, -1, 0l);
		}
		// A negative beatrandom writes no timing entry, which is how setShowQuad2 adds a quad
		// without one. The timing value packs type in the high 32 bits and beatrandom in the low
		// 32.
		if (beatrandom >= 0)
			native_setArrayData(
					MO_ARRAY_INDEX_MULTI_QUAD2_TIME_PARAMS_LIST, -1,
					beatrandom | (((long) type) << 32));
	}

	public boolean removeShowQuad2List() {
		// Array 6 is removed even when array 5 fails, because its call comes before &&. The result
		// is true only when both removals succeed.
		boolean state = native_removeArrayData(MO_ARRAY_INDEX_MULTI_QUAD2_LIST) >= 0;
		state = native_removeArrayData(MO_ARRAY_INDEX_MULTI_QUAD2_TIME_PARAMS_LIST) >= 0 && state;
		return state;
	}

	/**
	 * the compose rotate action logic.
	 *
	 * @param angle
	 *            the VisualM rotate angle(inDegree)
	 */
	public void setShowAngle(int angle) {
		setShowAngle(angle, new PointF(0.5f, 0.5f));
	}

	public void setShowAngle(int angle, PointF rotateBy) {
		setShowAngle(angle, angle, rotateBy);
	}

	/**
	 * the compose rotate action logic.
	 *
	 * @param startDegree
	 *            the start angle.
	 * @param endDegree
	 *            the end angle.
	 */
	public void setShowAngle(int startDegree, int endDegree) {
		setShowAngle(startDegree, endDegree, new PointF(0.5f, 0.5f));
	}

	/**
	 * the compose rotate action logic.
	 *
	 * @param startDegree
	 *            the start angle.
	 * @param endDegree
	 *            the end angle.
	 * @param rotationBy
	 *            the rotation point, as a ratio in [0,1] or as absolute values
	 *            below 5000.
	 */
	public void setShowAngle(int startDegree, int endDegree, PointF rotationBy) {
		// ratios are stored scaled by 10000, absolute points as they are
		long anchorpoint = (5000L << 16) | 5000L;
		// Slot 22 packs, from high to low 16 bits: anchor x, anchor y, start degree, end degree. A
		// ratio in [0,1] is stored times 10000, and an absolute point from 0 to 4999 is stored as
		// is. Anything else, negatives included, keeps 5000,5000. A point such as (1,1) is always
		// taken as a ratio.
		if (rotationBy.x >= 0.0f && rotationBy.x <= 1.0f
				&& rotationBy.y >= 0.0f && rotationBy.y <= 1.0f)
			anchorpoint = (((long) (rotationBy.x * 10000)) << 16)
					| ((long) (rotationBy.y * 10000));
		else if (rotationBy.x <= 4999.0f && rotationBy.y <= 4999.0f
				&& rotationBy.x >= 0.0f && rotationBy.y >= 0.0f)
			anchorpoint = (((long) rotationBy.x) << 16)
					| ((long) rotationBy.y);
		// Negative degrees are offset by 65535 to fit 16 bits. For example, -90 is stored as
		// 65445, and the getters turn it back into -90. Degrees from -32767 to 32767 round-trip.
		if (startDegree < 0)
			startDegree += 65535;
		if (endDegree < 0)
			endDegree += 65535;
		// Start 90 and end 0 about the centre gives 0x13881388005A0000.
		long angleTime = startDegree;
		angleTime = (angleTime << 16) | ((long) endDegree);
		angleTime = (anchorpoint << 32) | angleTime;
		native_setData(
				MO_INDEX_SHOW_ANGLE_PARAMS, angleTime);
	}

	/**
	 * Get the angle display of start point.
	 *
	 * @return The start angle.
	 * @see #setShowAngle(int, int, PointF)
	 */
	public int getShowAngleStart() {
		int angle = (int) ((native_getLong(MO_INDEX_SHOW_ANGLE_PARAMS) >> 16) & 0xFFFF);
		if (angle > 32767)
			angle -= 65535;
		return angle;
	}

	/**
	 * Get the angle display of end point.
	 *
	 * @return The end angle.
	 * @see #setShowAngle(int, int, PointF)
	 */
	public int getShowAngleEnd() {
		int angle = (int) (native_getLong(MO_INDEX_SHOW_ANGLE_PARAMS) & 0xFFFF);
		if (angle > 32767)
			angle -= 65535;
		return angle;
	}

	/**
	 * Get the anchor point of angle display.
	 *
	 * @return The anchor point of angle display.
	 * @see #setShowAngle(int, int, PointF)
	 */
	public PointF getShowAnchorPoint() {
		long value = native_getLong(MO_INDEX_SHOW_ANGLE_PARAMS) >> 32;
		PointF r = new PointF((value >> 16) & 0xFFFF, value & 0xFFFF);
		// If either coordinate is 5000 or more, both are divided by 10000, so the default
		// 5000,5000 reads back as 0.5,0.5. Smaller values come back as stored.
		if (r.x >= 5000 || r.y >= 5000) {
			r.x /= 10000;
			r.y /= 10000;
		}
		return r;
	}

	/**
	 * visual clip rectangle setting.
	 *
	 * @param startRect
	 *            the initial clip rectangle of visual, null for none.
	 * @param endRect
	 *            the end clip rectangle of visual, null for none. With an
	 *            animation type other than static and an empty end rectangle,
	 *            the start rectangle is used.
	 * @see #setAnimationType(AnimationType)
	 */
	public void setClipRectangle(Rect startRect, Rect endRect) {
		// A null rectangle is stored as 0.
		native_setData(MO_INDEX_RC_CLIP_START,
				startRect == null ? 0 : rectToLong(startRect));
		// The end rectangle is copied from the start only when the animation type is already
		// non-static, so setAnimationType must come first. A static layer keeps an empty end.
		if (getAnimationType().ordinal() > AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal()
				&& startRect != null && !startRect.isEmpty()
				&& (endRect == null || endRect.isEmpty()))
			endRect = new Rect(startRect);
		native_setData(MO_INDEX_RC_CLIP_END, endRect == null ? 0 : rectToLong(endRect));
	}

	/**
	 * Get the visual clip rectangle at the start time.
	 *
	 * @return The clip rectangle of start point.
	 * @see VisualM#setClipRectangle(Rect, Rect)
	 */
	public Rect getClipRectangleStart() {
		return longToRect(native_getLong(MO_INDEX_RC_CLIP_START));
	}

	/**
	 * Get the visual clip rectangle at the end time.
	 *
	 * @return The visual clip rectangle at the end time.
	 * @see VisualM#setClipRectangle(Rect, Rect)
	 */
	public Rect getClipRectangeEnd() {
		return longToRect(native_getLong(MO_INDEX_RC_CLIP_END));
	}

	@Override
	public float getDisAspectRatio(float defaultValue) {
		Rect rect = getShowRectangleStart();
		// Layout mode 0 with a non-empty start show rectangle uses that rectangle. Every other
		// case falls back to the clip aspect.
		if (getLayoutMode() != MEDIA_LAYOUT_MODE_NONE
				|| rect.isEmpty())
			return getClipAspectRatio();
		return ((float) rect.width()) / rect.height();
	}

	public float getClipAspectRatio() {
		Rect clip = getValidClipRectangleStart();
		// Falls back to the display size, which swaps with the angle. The division is in float, so
		// a zero height gives Infinity or NaN rather than throwing.
		return clip.isEmpty() ? ((float) getWidth()) / getHeight() : ((float) clip
				.width()) / clip.height();
	}

	/**
	 * Get the valid clip rectangle at the start time.
	 *
	 * @return The valid clip rectangle of start point.
	 * @see VisualM#setClipRectangle(Rect, Rect)
	 * @see #getClipRectangleStart()
	 */
	public Rect getValidClipRectangleStart() {
		return getClipRectangleStart();
	}

	/**
	 * How to fit this VisualM into the composition.
	 *
	 * @return the layout mode.
	 * @see #setLayoutMode(int)
	 */
	public int getLayoutMode() {
		return layoutMode;
	}

	/**
	 * Select the methods to put this VisualM into the composition.
	 *
	 * @param layoutMode
	 *            the layout mode.
	 */
	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
		setExternalProperty(VisualM.EP_INDEX_LAYOUT_MODE,
				layoutMode);
	}

	public void setAPNGMediaFilePath(String pngPath) {
		// Uses the same source index 1 as setGrayMediaFilePath, and getGrayOrAPNGMediaFilePath
		// reads it back.
		setMediaSourcePath(1, 0,
				pngPath);
	}

	/**
	 * 创建灰绿屏
	 * @param videoPath
	 * @param colorRange
	 * @param alphaLevel
	 * @param crop
	 */
	public void setGrayMediaFilePath(String videoPath, int colorRange,
			int alphaLevel, Rect crop) {
		setMediaSourcePath(1, 0,
				videoPath);
		// Bit 32 is set, the low 8 bits of colorRange go to bits 8-15, and the low 8 bits of
		// alphaLevel go to bits 0-7. Range 3 with alpha 200 gives 0x1000003C8.
		setExternalProperty(EP_INDEX_GRAY_COLOR_RANGE,
				0x0100000000l | ((colorRange << 8) & 0xFF00) | (alphaLevel & 0xFF));

		setExternalProperty(EP_INDEX_GRAY_CLIP,
				rectToLong(crop));
	}

	public String getGrayOrAPNGMediaFilePath() {
		return getMediaSourcePath(1);
	}

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// Read after the base fields to match the order in writeToParcel. setLayoutMode also
		// refreshes the external property.
		setLayoutMode(source.readInt());
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(layoutMode);
	}

	/**
	 * Apply the VisualM to the output rectangle, finishing its filter list.
	 *
	 * @param owidth
	 *            The width of output rectangle.
	 * @param oheight
	 *            The height of output rectangle.
	 * @param editor
	 *            The editor.
	 */
	@Override
	public void applyOutputRectangle(int owidth, int oheight,
			EnhanceVideoEditor editor) {
		addFilterTypeFinished();
	}

	public void setFilterDisable(boolean disable) {
		if (disable)
			appendFlag(EP_FLAG_FILTER_DISABLE);
		else
			removeFlag(EP_FLAG_FILTER_DISABLE);
	}
	/**
	 * Filter effect enable/disable
	 *
	 * @return Is the filter effect disabled ?
	 */
	public boolean isFitlerDisabled() {
		return existsFlag(EP_FLAG_FILTER_DISABLE);
	}

	/**
	 * Get visual default filter effect.
	 *
	 * @return main internal filter ID.
	 */
	public int getFilterType() {
		return (int) (native_getLong(MO_INDEX_FILTER_TYPE) & 0xFFFFFFFFL);
	}

	/**
	 * Set the default internal filter ID for rendering.
	 *
	 * @param type
	 *            VisualM filter ID.
	 */
	public void setFilterType(int type) {
		setFilterType(type, null);
	}

	/**
	 * Set the filter type.<br>
	 * @param type
	 *            VisualM filter ID.
	 * @param parameters
	 *            The parameters for different filter type.
	 */
	public void setFilterType(int type, FilterParameters parameters) {
		addFilterType(type, parameters, true);
		addFilterTypeFinished();
	}

	private int addFilterWithParameters(int type,
			FilterParameters parameters, boolean reset) {
		int filterTypeIndex = type;
		ParcelBuffer buffer = ParcelBuffer.obtain();
		try {
			// A reset clears slot 201. Otherwise the stored list is read back, so the new entry is
			// appended and the whole list is marshalled again.
			if (reset)
				native_setData(BYTES_INDEX_FILTER_PARAMETERS, null);
			else {
				byte[] bytes = native_getByteArray(BYTES_INDEX_FILTER_PARAMETERS);
				if (bytes != null && bytes.length > 0)
					buffer.unmarshall(bytes, 0, bytes.length);
			}

			filterTypeIndex = addFilterParametersData(type, parameters,
					buffer, reset, false);
		} finally {
			// This runs in finally, so the buffer is stored and recycled even if writing throws.
			native_setData(BYTES_INDEX_FILTER_PARAMETERS, buffer.marshall());
			buffer.recycle();
		}
		return filterTypeIndex;
	}

	/**
	 * Writes one filter entry, a type int then the parameters, into buffer and records the type in
	 * filterTypeIds. With reset the list restarts, and the first entry is written without a type
	 * int. With needAppendNormalFilter, a type of 512 or more first gets a FILTER_TYPE_NORMAL head
	 * entry that carries only the adjustment keys. The custom type then follows with its type int,
	 * so addFilterType ends with ids [0, type].
	 */
	public int addFilterParametersData(int type,
			FilterParameters parameters, ParcelBuffer buffer,
			boolean reset, boolean keepABWRT) {
		int filterTypeIndex = type;
		// the first filter of a reset list is recorded by addFilterType, not here
		boolean writeType = true;
		if (reset) {
			filterTypeIds.clear();
			if (needAppendNormalFilter && type >= FILTER_TYPE_CUSTOM_START) {
				FilterParameters normal = parameters != null ? parameters
						.copy() : null;
				if (normal != null)
					normal.keepAdjustmentParameters();
				addFilterParametersData(
						FILTER_TYPE_NORMAL, normal, buffer,
						true, type > FILTER_TYPE_CUSTOM_START);
				filterTypeIndex = FILTER_TYPE_NORMAL;
			} else
				writeType = false;
		}

		if (writeType) {
			// A negative type is written and recorded as 0.
			if (type < 0)
				type = 0;
			buffer.writeInt(type);
			filterTypeIds.add(type);
		}
		parameters = parameters != null ? parameters : new FilterParameters();
		// Types above 512 lose the brightness, contrast, exposure, saturation, white balance and
		// feather keys, while 512 itself keeps them. This step and the removal of "default" below
		// change the caller's FilterParameters object, not a copy.
		if (type > FILTER_TYPE_CUSTOM_START)
			parameters.removeAdjustmentParameters();
		parameters.writeToParcel(buffer);
		// A float "default" above zero on a type below 512 adds a second entry of type 65555 with
		// the same parameters. Passing keepABWRT true stops that entry from recursing. "default"
		// is removed only after both entries are written, so both still carry it.
		if (type < FILTER_TYPE_CUSTOM_START && !keepABWRT) {
			float def = parameters.getFloatValue("default");
			if (def > 0.0f) {
				// the "default" value is applied as a separate filter
				addFilterParametersData(65555, parameters,
						buffer, false, true);
				parameters.remove("default");
			}
		}
		return filterTypeIndex;
	}

	/**
	 * Adds the given filter to the filter list.
	 *
	 * @param type
	 *            VisualM filter ID.
	 */
	public void addFilterType(int type) {
		addFilterType(type, null, false);
	}

	/**
	 * Adds the given filter to the filter list.
	 *
	 * @param type
	 *            VisualM filter ID.
	 * @param replace
	 *            replace the origin filter list.
	 */
	public void addFilterType(int type, boolean replace) {
		addFilterType(type, null, replace);
	}

	/**
	 * Adds the given filter to the filter list.
	 *
	 * @param type
	 *            VisualM filter ID.
	 * @param parameters
	 *            The parameters for different filter type.
	 */
	public void addFilterType(int type, FilterParameters parameters) {
		addFilterType(type, parameters, false);
	}

	/**
	 * Adds the given filter to the filter list.
	 *
	 * @param type
	 *            VisualM filter ID.
	 * @param parameters
	 *            The parameters for different filter type.
	 * @param replace
	 *            replace the origin filter list.
	 */
	public void addFilterType(int type,
			FilterParameters parameters, boolean replace) {
		// While EP_FLAG_FILTER_DISABLE is set, every added filter becomes FILTER_TYPE_NORMAL, but
		// its parameters are still written.
		int filterTypeIndex = addFilterWithParameters(
				isFitlerDisabled() ? FILTER_TYPE_NORMAL : type,
				parameters, replace);
		// On replace, the head type, which the stream entry does not carry, goes to the front of
		// filterTypeIds.
		if (replace)
			filterTypeIds.add(0, filterTypeIndex);
	}

	/**
	 * Call this after filters are added. When show quads exist, type 65556 is appended as the last
	 * filter unless it already is, so a second call (e.g. setFilterType then applyOutputRectangle)
	 * adds it only once. With no stored list it starts a new one. With a stored list but an empty
	 * filterTypeIds, nothing is appended.
	 */
	public void addFilterTypeFinished() {
		// append filter at end of the list when quads are set.
		if (native_getArrayDataSize(MO_ARRAY_INDEX_MULTI_QUAD2_LIST) > 0) {
			if (native_getByteArray(BYTES_INDEX_FILTER_PARAMETERS) != null) {
				if (filterTypeIds.size() > 0) {
					if (filterTypeIds
							.get(filterTypeIds.size() - 1) != 65556)
						addFilterType(65556,
								filterTypeIds.size() == 0);
				}
			} else
				addFilterType(65556, filterTypeIds.size() == 0);
		}
		// The head type goes into the low 32 bits of slot 4 and the high 32 bits are kept. An
		// empty list writes 0.
		native_setData(MO_INDEX_FILTER_TYPE,
				(native_getLong(MO_INDEX_FILTER_TYPE)
						& 0xFFFFFFFF00000000L)
						| (filterTypeIds.size() > 0 ? filterTypeIds.get(0) : 0));
	}

	/**
	 * Enable drawing of the background.
	 *
	 * @param on
	 *            true to enable this action(default is true).
	 */
	public void setBackgroundVisiable(boolean on) {
		if (on)
			appendFlag(VisualM.EP_FLAG_BACKGROUND_VISIABLE);
		else
			removeFlag(VisualM.EP_FLAG_BACKGROUND_VISIABLE);
	}

	/**
	 * If the background is visible (see {@link #setBackgroundVisiable(boolean)}),
	 * sets the background filter type and opacity.
	 *
	 * @param type
	 *            the background filter type, which should be one of
	 *            {@link VisualM#FILTER_TYPE_DARK} and
	 *            {@link VisualM#FILTER_TYPE_GAUSSIAN_BLUR}.
	 * @param opacity
	 *            the background filter opacity, NaN for 0.45f.
	 * @return true if the background is visible and type is valid.
	 */
	public boolean setBackgroundFilterType(int type, float opacity) {
		// Returns false and stores nothing while the background flag is clear.
		if (!existsFlag(VisualM.EP_FLAG_BACKGROUND_VISIABLE))
			return false;

		// Any other type returns false without storing.
		if (type == FILTER_TYPE_DARK || type == FILTER_TYPE_GAUSSIAN_BLUR) {
			if (Float.isNaN(opacity))
				opacity = 0.45f;

			// Opacity is stored as a whole percent in the high 32 bits and the type in the low 32.
			// The default DARK at 0.45 gives 45 << 32 | 65547, and fractions of a percent are
			// truncated.
			long value = (long) (opacity * 100);
			value = (value << 32) | type;
			setExternalProperty(VisualM.EP_INDEX_BACKGROUND_FILTER_CONFIG,
					value);
			native_setData(
					MO_INDEX_FILTER_TYPE,
					(native_getLong(MO_INDEX_FILTER_TYPE) & 0xFFFFFFFF00000000L)
							| getFilterType());
			return true;
		}
		return false;
	}

	/**
	 * Whether a normal filter is put ahead when a custom filter starts a new
	 * filter list.
	 *
	 * @return the needAppendNormalFilter
	 */
	public boolean isNeedAppendNormalFilter() {
		return needAppendNormalFilter;
	}

	/**
	 * Whether a normal filter is put ahead when a custom filter starts a new
	 * filter list.
	 *
	 * @param need
	 *            should append the normal filter at start point ?
	 * @return this object.
	 */
	public VisualM setNeedAppendNormalFilter(boolean need) {
		this.needAppendNormalFilter = need;
		return this;
	}

	/**
	 * @hide
	 */
	public static final class FilterParameters {
		public int startFrame, endFrame;

		public static final String KEY_PENCIL_TYPE = "pencilType";
		public static final String KEY_PENCIL_LINESIZE = "lineSize";
		public static final String KEY_PENCIL_CHROMA = "chroma";
		public static final String KEY_PENCIL_HATCHINGSIZE = "hatchingSize";
		public static final String KEY_EXPOSURE = "exposure";
		public static final float DEFAULT_EXPOSURE_VALUE = 0.0f;
		public static final String KEY_BRIGHTNESS = "brightness";
		public static final float DEFAULT_BRIGHTNESS_VALUE = 0.0f;
		public static final String KEY_SATURATION = "saturation";
		public static final float DEFAULT_SATURATION_VALUE = 1.0f;
		public static final String KEY_CONTRAST = "contrast";
		public static final float DEFAULT_CONTRAST_VALUE = 1.0f;
		public static final String KEY_DEFAULT_OR_SHARPEN = "default";
		public static final float DEFAULT_SHARPEN_VALUE = 0.0f;
		public static final String KEY_WHITEBLANCE = "whiteblance";
		public static final float DEFAULT_WHITEBLANCE_VALUE = 0.0f;
		public static final String KEY_PATH_LOOKUP = "lookupfilterpath";
		public static final String KEY_STRING_SHADER = "stringshader";
		public static final String KEY_PATH_ACV = "acvfitlerpath";
		public static final String KEY_PATH_RESOURCE = "path_resource";
		public static final String KEY_FEATHER_X = "feather";

		public HashMap<String,ParameterValue> parameters = new HashMap<String, ParameterValue>();
		public HashMap<String,String> stringParameters = new HashMap<String,String>();
		public FilterParameters() {
			// -1 is below zero, so no "default" entry is created and the parameters start empty.
			this(-1);
		}

		public FilterParameters(float value) {
			this(value, value, InterpolatorType.LINER);
		}

		public FilterParameters(Rect baseRect) {
			// A rect or point stored under "default" is not a float value, so getFloatValue
			// returns NaN and it never adds the extra 65555 filter.
			put(KEY_DEFAULT_OR_SHARPEN, baseRect);
		}
		public FilterParameters(RectF baseRect) {
			put(KEY_DEFAULT_OR_SHARPEN, baseRect);
		}
		public FilterParameters(Point rPoint) {
			put(KEY_DEFAULT_OR_SHARPEN, rPoint);
		}
		public FilterParameters(PointF rPoint) {
			put(KEY_DEFAULT_OR_SHARPEN, rPoint);
		}
		public FilterParameters(float startValue, float endValue, InterpolatorType t) {
			if (startValue >= 0)
				setDefaultValue(startValue, endValue, t);
		}

		public FilterParameters(FilterParameters copy) {
			// startFrame and endFrame are not copied and stay 0, and the map values are shared
			// with copy by reference.
			this();
			parameters.putAll(copy.parameters);
			stringParameters.putAll(copy.stringParameters);
		}

		/**
		 * Clear the parameters
		 *
		 * @return this object.
		 */
		public FilterParameters reset() {
			parameters.clear();
			stringParameters.clear();
			startFrame = 0;
			endFrame = 0;
			return this;
		}

		/**
		 * Range which been taken effect for these parameters.
		 * @param startFrame
		 * @param endFrame
         */
		public FilterParameters setTimelineRange(
				int startFrame,
				int endFrame) {
			this.startFrame = startFrame;
			this.endFrame = endFrame;
			return this;
		}

		public void removeAdjustmentParameters() {
			// Builds a new map instead of removing keys while iterating the key set.
			HashMap<String,ParameterValue> nps = new HashMap<String,ParameterValue>();
			Set<String> keys = parameters.keySet();
			List<String> adjustments = Arrays.asList(new String[] {KEY_BRIGHTNESS,
					KEY_CONTRAST, KEY_EXPOSURE, KEY_SATURATION, KEY_WHITEBLANCE,KEY_FEATHER_X});
			for (String key : keys) {
				if (!adjustments.contains(key))
					nps.put(key, parameters.get(key));
			}
			parameters = nps;
		}

		public void keepAdjustmentParameters() {
			HashMap<String,ParameterValue> nps = new HashMap<String,ParameterValue>();
			Set<String> keys = parameters.keySet();
			List<String> adjustments = Arrays.asList(new String[] {KEY_BRIGHTNESS,
					KEY_CONTRAST, KEY_EXPOSURE, KEY_SATURATION, KEY_WHITEBLANCE,KEY_FEATHER_X});
			for (String key : keys) {
				if (adjustments.contains(key))
					nps.put(key, parameters.get(key));
			}
			parameters = nps;
			// Unlike removeAdjustmentParameters, this also clears the string parameters.
			stringParameters.clear();
		}

		/**
		 * The filter default value.
		 *
		 * @param startDefault
		 *            the intensive in the timeline.
		 * @return this object.
		 */
		public FilterParameters setDefaultValue(float startDefault) {
			return setDefaultValue(startDefault, startDefault, InterpolatorType.LINER);
		}

		/**
		 * The filter default value range.
		 *
		 * @param startDefault
		 *            the intensive in the timeline.
		 * @param endDefault
		 *            the end filter intensive in the timeline.
		 * @param type the interpolation type of defalut vaule.
		 * @return this object.
		 */
		public FilterParameters setDefaultValue(float startDefault,
				float endDefault, final InterpolatorType type) {
			return put(KEY_DEFAULT_OR_SHARPEN, startDefault, endDefault, type);
		}

		public FilterParameters put(String key, float value) {
			return put(key, value, value, InterpolatorType.LINER);
		}

		public FilterParameters put(String key, float value,
				float endValue) {
			return put(key, value, endValue, InterpolatorType.LINER);
		}
		public FilterParameters put(String key, float value,
				float endValue, final InterpolatorType type) {
			// A NaN start stores nothing and leaves any earlier value for key in place. A NaN end
			// takes the start value.
			if (!Float.isNaN(value)) {
				if (Float.isNaN(endValue))
					endValue = value;
				parameters.put(key, new FloatParameterValue(value, endValue, type));
			}
			return this;
		}

		public FilterParameters put(String key, int value) {
			return put(key, value, value, InterpolatorType.LINER);
		}

		public FilterParameters put(String key, int value, int end) {
			return put(key, value, end, InterpolatorType.LINER);

		}
		public FilterParameters put(String key, int value,
										  int end, final InterpolatorType type) {
			parameters.put(key, new IntParameterValue(value, end, type));
			return this;
		}

		public FilterParameters put(String key, Rect rect) {
			return put(key, rect, null, InterpolatorType.LINER);
		}

		/**
		 * The RECTANGLE parameters
		 * @param key
		 * @param rect The initial rectangle
		 * @param end The end rectangle for animaiton.
		 * @return this object.
		 */
		public FilterParameters put(String key, Rect rect, Rect end) {
			return put(key, rect, end, InterpolatorType.LINER);
		}

		/**
		 * The RECTANGLE parameters.
		 * @param key
		 * @param rect The start rectangle.
		 * @param end The end rectangle for animaiton.
		 * @param type The interpolation type.
		 * @return this object.
         */
		public FilterParameters put(String key, Rect rect, Rect end, final InterpolatorType type) {
			parameters.put(key, new RectParameterValue(rect, end, type));
			return this;
		}

		public FilterParameters put(String key, RectF rect) {
			return put(key, rect, null, InterpolatorType.LINER);
		}

		public FilterParameters put(String key, RectF rect, RectF end) {
			return put(key, rect, end, InterpolatorType.LINER);
		}
		public FilterParameters put(String key, RectF rect, RectF end, final InterpolatorType type) {
			parameters.put(key, new RectFParameterValue(rect, end, type));
			return this;
		}
		public FilterParameters put(String key, Point rect) {
			return put(key, rect, null, InterpolatorType.LINER);
		}

		public FilterParameters put(String key, Point rect, Point end) {
			return put(key, rect, end, InterpolatorType.LINER);
		}
		public FilterParameters put(String key, Point rect, Point end, final InterpolatorType type) {
			parameters.put(key, new PointParameterValue(rect, end, type));
			return this;
		}
		public FilterParameters put(String key, PointF rect) {
			return put(key, rect, null, InterpolatorType.LINER);
		}

		public FilterParameters put(String key, PointF rect, PointF end) {
			return put(key, rect, end, InterpolatorType.LINER);
		}
		public FilterParameters put(String key, PointF rect, PointF end, final InterpolatorType type) {
			parameters.put(key, new PointFParameterValue(rect, end, type));
			return this;
		}

		public FilterParameters put(String key, String value) {
			stringParameters.put(key, value);
			return this;
		}

		public FilterParameters remove(String key) {
			parameters.remove(key);
			stringParameters.remove(key);
			return this;
		}

		private float getFloatValue(String key) {
			return (parameters.containsKey(key) && parameters.get(key) instanceof FloatParameterValue) ? ((FloatParameterValue) parameters
					.get(key)).getValue() : Float.NaN;
		}

		private String getResourcePath() {
			String localResourcesPath = null;
			// The first key present wins, in the order acv, lookup, resource, shader. The result
			// is null when none is set.
			if (stringParameters.containsKey(KEY_PATH_ACV))
				localResourcesPath = stringParameters
						.get(KEY_PATH_ACV);
			else if (stringParameters.containsKey(KEY_PATH_LOOKUP))
				localResourcesPath = stringParameters
						.get(KEY_PATH_LOOKUP);
			else if (stringParameters.containsKey(KEY_PATH_RESOURCE))
				localResourcesPath = stringParameters
						.get(KEY_PATH_RESOURCE);
			else if (stringParameters.containsKey(KEY_STRING_SHADER))
				localResourcesPath = stringParameters
						.get(KEY_STRING_SHADER);
			return localResourcesPath;
		}

		/**
		 * @hide
		 * @param out
		 */
		public void writeToParcel(ParcelBuffer out) {
			// Layout: startFrame, endFrame, entry count, each key with its value, then one
			// resource path string. A null value is written as a null key and a zero float so the
			// count still matches.
			out.writeInt(startFrame);
			out.writeInt(endFrame);
			out.writeInt(parameters.size());
			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				ParameterValue pstartValue = parameters.get(key);
				if (pstartValue != null) {
					out.writeString(key);
					pstartValue.writeToParcel(out);
				} else {
					out.writeString(null);
					new FloatParameterValue(0, 0, InterpolatorType.LINER).writeToParcel(out);
				}
			}
			out.writeString(getResourcePath());
		}

		public FilterParameters copy() {
			return new FilterParameters(this);
		}
	}

	public static class PointFParameterValue extends ParameterValue<PointF>{
		public PointFParameterValue(PointF startValue, PointF endValue, InterpolatorType t) {
			super(startValue, endValue, t);
		}
	}
	public static class PointParameterValue extends ParameterValue<Point>{
		public PointParameterValue(Point position, Point end, InterpolatorType t) {
			super(position, end, t);
		}
	}
	public static class RectFParameterValue extends ParameterValue<RectF>{
		public RectFParameterValue(RectF position, RectF end,  InterpolatorType t) {
			super(position, end, t);
		}
	}
	public static class RectParameterValue extends ParameterValue<Rect>{
		public RectParameterValue(Rect position, Rect end, InterpolatorType t) {
			super(position, end, t);
		}
	}

	public static class IntParameterValue extends ParameterValue<Integer> {

		public IntParameterValue(int start, int end, InterpolatorType t) {
			super(start, end, t);
		}

	}

	public static class FloatParameterValue extends ParameterValue<Float> {

		public FloatParameterValue(float start, float end,  InterpolatorType t) {
			super(start, end, t);
		}
	}

	public static class ParameterValue<T> {
		public T startValue, endValue;
		public InterpolatorType interpolation;
		public ParameterValue(T start, T end, final InterpolatorType t) {
			interpolation = t;
			startValue = start;
			endValue = end;
		}
		public void writeToParcel(ParcelBuffer out) {
			out.writeValue(startValue);
			out.writeValue(endValue);
			// A null interpolation is written as ordinal 0.
			out.writeInt((interpolation != null) ? interpolation.ordinal(): 0);
		}

		public T getValue() {
			return startValue;
		}
	}

	public VisualM setParentGroup(MGroup parent) {
		this.parentGroup = parent;
		// Index 0 of array 2 holds the parent's native handle, or 0 for none.
		native_setArrayData(MO_ARRAY_INDEX_BIND_DATA, 0,
				parent == null ? 0 : parent.m_lNativeHandle);
		return this;
	}

	/**
	 * If this visual object is setted in a MGroup, this method will return that
	 * object.
	 *
	 * @return null, if nothing setted.
	 */
	public MGroup getParentGroup() {
		return parentGroup;
	}

	/**
	 * Recycle this visual object(remove from parent and basis logic).
	 */
	@Override
	public void recycle() {
		// Leaves the parent group before the base recycle runs.
		if(parentGroup != null)
			parentGroup.removeChild(this);
		super.recycle();
	}
}
