/*
 * Describes a blend effect layered over the picture, built one of three ways: from a top-level
 * material group, from an image format, or from a media file with an optional mask source.
 * External property 6 packs two values, the blend type in its low 32 bits and the mask flip type
 * in its high 32 bits; each setter preserves the other half, so they can be called in either
 * order. The group form binds a placeholder ImageObject and the group into slots 1 and 2 of the
 * bind array, and recycle clears those slots. Parceling appends a presence byte plus the
 * parcelable for each of imageObject and mixGroup.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 画面混合特效资源。
 */
public class BlendVisualM extends VisualM {
    /**
     * 参与混合的素材组
     */
    public MGroup mixGroup;
    /**
     * 作为混合源的图片素材
     */
    public ImageObject imageObject;

    /**
     * 混合类型:透明度叠加。
     */
    public final static int BLEND_TYPE_OVERLAY_ALPHA = 1;

    /**
     * 混合类型:滤色。
     */
    public final static int BLEND_TYPE_SCREEN = 2;

    /**
     * 混合类型:反向滤色。
     */
    public final static int BLEND_TYPE_SCREEN_REVERSE = 3;

    /**
     * 混合类型:遮罩。
     */
    public final static int BLEND_TYPE_MASK = 4;

    /**
     * 混合类型:反向遮罩。
     */
    public final static int BLEND_TYPE_MASK_REVERSE = 5;

    /**
     * 混合类型:相加。
     */
    public final static int BLEND_TYPE_ADD = 6;

    /**
     * 遮罩类型:左右型。
     */
    public final static int BLEND_MASK_TYPE_LR = 1;

    /**
     * 遮罩类型:上下型。
     */
    public final static int BLEND_MASK_TYPE_TB = 2;

    /**
     * 遮罩类型:无。
     */
    public final static int BLEND_MASK_TYPE_NONE = 0;

    /**
     * 混合类型:ACV滤镜。
     */
    public final static int BLEND_TYPE_ACV_FILTER = 0x10000;


    /**
     * 基于素材组创建混合特效。
     *
     * @param blendType 混合类型 {@link #BLEND_TYPE_OVERLAY_ALPHA},{@link #BLEND_TYPE_SCREEN}
     * @param srcGroup  基于的素材组，不能为 null，且不能是子组。
     */
    public BlendVisualM(int blendType, MGroup srcGroup) {

        // The group must be non-null and top-level. Either failure throws before any native state
        // is written.
        if (srcGroup == null)
            throw new NullPointerException("Blend mix group  is null");
        if (srcGroup.getParentGroup() != null)
            throw new IllegalArgumentException("Blend mix group can`t be child group.");

        // The group form has no file, duration or size of its own, so all three start at zero.
        setIntrinsicDuration(0);
        setWidth(0);
        setHeight(0);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
        setMediaFilePath(null);
        imageObject = new ImageObject();
        imageObject.setMediaFilePath("Main_Picture");
        mixGroup = srcGroup;
        // The group's timeline range is reset to 0 to 0 when it is attached.
        mixGroup.setTimelineRange(0, 0);
        // Bind slot 1 takes the placeholder image's native handle and slot 2 takes the group's
        // handle. recycle later zeroes both.
        native_setArrayData(MO_ARRAY_INDEX_BIND_DATA, 1, imageObject == null ? 0L : imageObject.m_lNativeHandle);
        native_setArrayData(MO_ARRAY_INDEX_BIND_DATA, 2, mixGroup != null ? mixGroup.m_lNativeHandle : 0L);
    }

    /**
     * 获取混合类型。{@link #BLEND_TYPE_MASK},{@link #BLEND_TYPE_MASK_REVERSE}
     */
    public int getBlendType() {
        // Narrowing to int keeps only the low 32 bits, so a packed value of 0x1_00000004 reads as
        // type 4.
        return (int) getExternalProperty(6);
    }

    /**
     * 按图片格式创建混合特效。
     *
     * @param imageFormat 资源格式
     * @param blendType   混合类型 {@link #BLEND_TYPE_OVERLAY_ALPHA},{@link #BLEND_TYPE_SCREEN}
     */
    public BlendVisualM(int imageFormat, int blendType) {
        // This form sets no file path, size or duration, and imageObject stays null, so
        // setBlendSourceFilterType returns false.
        setImageFormat(imageFormat, null);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
    }

    /**
     * 指定资源创建混合特效，混合类型为{@link #BLEND_TYPE_SCREEN}。
     *
     * @param mediaFile 目标资源。
     * @param duration  资源时长。
     * @param width     资源显示宽
     * @param height    资源显示高
     */
    public BlendVisualM(String mediaFile, int duration, int width, int height) {
        this(mediaFile, duration, width, height, BLEND_TYPE_SCREEN, null);
    }

    /**
     * 指定资源创建混合特效。
     *
     * @param mediaFile 目标资源。
     * @param duration  资源时长。
     * @param width     资源显示宽
     * @param height    资源显示高
     * @param blendType 混合类型 {@link #BLEND_TYPE_OVERLAY_ALPHA},{@link #BLEND_TYPE_SCREEN}
     */
    public BlendVisualM(String mediaFile, int duration, int width, int height, int blendType) {
        this(mediaFile, duration, width, height, blendType, null);
    }

    /**
     * @param mediaFile 目标资源。
     * @param duration  资源时长。
     * @param width     资源显示宽
     * @param height    资源显示高
     * @param blendType 混合类型 {@link #BLEND_TYPE_SCREEN},{@link #BLEND_TYPE_MASK}, {@link #BLEND_TYPE_ADD}
     * @param maskMedia 遮罩资源。混合类型为{@link #BLEND_TYPE_MASK}时使用。
     */
    public BlendVisualM(String mediaFile, int duration, int width, int height, int blendType, String maskMedia) {
        setIntrinsicDuration(duration);
        setWidth(width);
        setHeight(height);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
        setMediaFilePath(mediaFile);

        // Without a file, a placeholder image object is created, but it is not bound to the native
        // bind array as in the group form.
        if (mediaFile == null) {
            imageObject = new ImageObject();
            imageObject.setMediaFilePath("Main_Picture");
        }

        // Mask types need a source in slot 1: the explicit mask if given, otherwise the main file
        // with the mask type switched to left-right. With neither, the constructor throws.
        if (blendType == BLEND_TYPE_MASK || blendType == BLEND_TYPE_MASK_REVERSE) {
            if (maskMedia != null)
                setMediaSourcePath(1, 0L, maskMedia); //指定遮罩资源。
            else {
                if (mediaFile != null) {
                    setMediaSourcePath(1, 0L, mediaFile);
                    setBlendMaskType(BLEND_MASK_TYPE_LR); //默认左右型
                } else
                    throw new IllegalArgumentException("Mix media path invalid.");
            }

        } else if (mediaFile == null && maskMedia == null) //资源和遮罩资源至少指定一个。
            throw new IllegalArgumentException("Mix media path invalid.");
    }

    // 混合类型保存在低32位
    private void setBlendType(int type) {
        // Clears the low 32 bits and ORs in the type. For example, 0x1_00000002 with type 5
        // becomes 0x1_00000005, keeping the mask type 1.
        setExternalProperty(6,
                getExternalProperty(6) & ~(0xFFFFFFFFL) | type);
    }

    /**
     * 设置遮罩翻转类型，保存在高32位。
     *
     * @param type {@link #BLEND_MASK_TYPE_LR}, {@link #BLEND_MASK_TYPE_TB}, {@link #BLEND_MASK_TYPE_NONE}
     */
    public void setBlendMaskType(int type) {
        // Keeps the low 32 bits and places the type above them. For example, 0x00000004 with LR
        // (1) becomes 0x1_00000004.
        setExternalProperty(6,
                getExternalProperty(6) & (0xFFFFFFFFL) | ((long) type << 32));
    }

    /**
     * 为混合源图片素材设置滤镜。
     *
     * @param fxType 滤镜类型
     * @return 混合源图片素材存在时返回 true。
     */
    public boolean setBlendSourceFilterType(int fxType) {
        return setBlendSourceFilterType(fxType, null);
    }

    /**
     * 为混合源图片素材设置滤镜。
     *
     * @param fxType 滤镜类型
     * @param params 滤镜参数。
     * @return 混合源图片素材存在时返回 true。
     */
    public boolean setBlendSourceFilterType(int fxType, VisualM.FilterParameters params) {
        if (imageObject != null) {
            // Turns off the automatically appended normal filter on the source image, so only the
            // given filter applies. It returns false without touching anything when no source
            // image exists.
            imageObject.setNeedAppendNormalFilter(false);
            imageObject.setFilterType(fxType, params);
            return true;
        }
        return false;
    }


    @Override
    public void addFilterType(int filterType, FilterParameters params, boolean needNormalFilter) {
        super.addFilterType(filterType, params, needNormalFilter);
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return MO_TYPE_BLEND_VISUAL_OBJECT;
    }

    public MGroup getMixGroup() {
        return mixGroup;
    }

    @Override
    public void recycle() {
        // The Java references and both native bind slots are cleared before the base recycle runs.
        imageObject = null;
        mixGroup = null;
        native_setArrayData(MO_ARRAY_INDEX_BIND_DATA, 1, 0L);
        native_setArrayData(MO_ARRAY_INDEX_BIND_DATA, 2, 0L);
        super.recycle();
    }

    public void enableForceSW(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_FORCE_SW);
        } else {
            removeFlag(EP_FLAG_FORCE_SW);
        }
    }

    public boolean forceSWEnabled() {
        return existsFlag(EP_FLAG_FORCE_SW);
    }

    @Override
    public void setIntrinsicDuration(int time) {
        super.setIntrinsicDuration(time);
    }


    @Override
    public boolean setTimelineRange(int startOnTimeline, int endOnTimeline) {
        // The order check applies only when both ends are positive. For example, (5000, 3000)
        // throws, while (0, 3000) is passed straight to the base class.
        if (endOnTimeline > 0 && startOnTimeline > 0)
            if (endOnTimeline - startOnTimeline < 0)
                throw new IllegalArgumentException("Timeline range invalid!");
        return super.setTimelineRange(startOnTimeline, endOnTimeline);
    }

    @Override
    public boolean setTimeRange(int startTime, int endTime) {
        // The comparison reads the low 32 bits only, so an ACV-filter blend rejects time ranges
        // whatever its mask type.
        if (getBlendType() == BLEND_TYPE_ACV_FILTER) {
            throw new IllegalArgumentException("Not supported!");
        }
        return super.setTimeRange(startTime, endTime);
    }

    public BlendVisualM(BlendVisualM mo) {
        super(mo);
        // The copied array 2 still holds the source's image and group handles, so both are shared.
        imageObject = mo.imageObject;
        mixGroup = mo.mixGroup;
    }

    @Override
    public MediaObject2 clone() {
        return new BlendVisualM(this);
    }

    public static final Parcelable.Creator<BlendVisualM> CREATOR = new Parcelable.Creator<BlendVisualM>() {

        @Override
        public BlendVisualM createFromParcel(Parcel in) {
            // Uses the private no-arg constructor, so no constructor validation or binding runs.
            // State comes only from the parcel.
            BlendVisualM result = new BlendVisualM();
            result.readFromParcel(in);
            return result;
        }

        @Override
        public BlendVisualM[] newArray(int size) {
            return new BlendVisualM[size];
        }
    };

    private BlendVisualM() {
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The reads must follow the write order, image first then group, each preceded by its
        // presence byte.
        if (in.readByte() == 1)
            imageObject = in.readParcelable(ImageObject.class.getClassLoader());
        if (in.readByte() == 1)
            mixGroup = in.readParcelable(MGroup.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A presence byte of 1 is followed by the object and a 0 means null. readFromParcel
        // depends on this pairing.
        if (imageObject != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(imageObject, flags);
        } else
            dest.writeByte((byte) 0);

        if (mixGroup != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mixGroup, flags);
        } else
            dest.writeByte((byte) 0);

    }
}
