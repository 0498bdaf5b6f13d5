/*
 * Describes one editable media item whose properties live in a native object, which Java reaches
 * through indexed slots. Getters and setters pack each property into an int, a long, a byte array
 * or an indexed array slot through the native_* accessors. Several properties share a slot by bit
 * fields. Each constructor must call native_setup before any slot is touched. writeToParcel and
 * readFromParcel stream the fixed slots, the media source entries, the external properties and the
 * tag in one fixed order that both must keep. recycle and finalize release the native memory, and
 * static helpers compute centred crop rectangles.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Subclasses supply getMediaObjectType, whose value each constructor stores in slot MO_INDEX_TYPE,
 * and clone.
 */
@SuppressWarnings({"JniMissingFunction"})
public abstract class MediaObject2 implements Parcelable {
    public static final String TAG = "MediaObject";

    public static final int RESULT_OK = 0;
    public static final int MEDIA_LAYOUT_MODE_NONE = 0;
    public static final int MEDIA_LAYOUT_MODE_KEEP = 1;
    public static final int MEDIA_LAYOUT_MODE_EXPANDING = 2;


    // Media type codes of the kind getMediaObjectType returns and the constructors write into slot
    // MO_INDEX_TYPE.
    public static final int MO_TYPE_TRANSITION = 0;      /* Transition Visual Object */
    public static final int MO_TYPE_AUDIO = 1;              /* Audio Object */
    public static final int MO_TYPE_IMAGE = 2;             /* Image Visual Object */
    public static final int MO_TYPE_VIDEO = 3;              /* Video Visual Object */
    public static final int MO_TYPE_GROUP = 4;              /* Group Visual Object */
    /* subtitles 字幕 */
    public static final int MO_TYPE_SUBTITLES_EFFECTS = 5;
    public static final int MO_TYPE_BLEND_VISUAL_OBJECT = 6;
    /* Animation effects Visual Object 特效动画 */
    public static final int MO_TYPE_ANIMATION_EFFECTS = 7;
    public static final int MO_TYPE_CUSTOM_DRAW = 8;
    public static final int MO_TYPE_PARTICLE_EFFECT = 9;

    /* 媒体类型 */
    public static final int MO_INDEX_TYPE = 0;
    /* 索引*/
    public static final int MO_INDEX_ID = 1;
    /*1 long Width:I32 Height:I32*/
    public static final int MO_INDEX_WIDTH_HEIGHT = 2;
    /* 固有长度 */
    public static final int MO_INDEX_INTRINSIC_DURATION = 3;
    public static final int MO_INDEX_FILTER_TYPE = 4;

    /**************** 视频裁减数据 以及 媒体绝对路径 **********************/

    /* The start position on the clip. Unit:ms. */
    public static final int MO_INDEX_TIME_START = 5;
    public static final int MO_INDEX_TIME_END = 6;

    // Placement on the output timeline in ms, as written by setTimelineRange, separate from the
    // trim range in slots 5 and 6.
    public static final int MO_INDEX_TIMELINE_FROM = 7;
    public static final int MO_INDEX_TIMELINE_TO = 8;

    // Each fade slot keeps the fade time in ms in bits 0-15 and a 0-100 value in bits 16-23.
    // Fade-in also keeps the anywhere value in bits 24-31 (see setFadeInOut and setFadeInOutMax).
    public static final int MO_INDEX_FADE_IN = 9;
    public static final int MO_INDEX_FADE_OUT = 10;

    public static final int MO_INDEX_TRANSITION_IN = 11;
    public static final int MO_INDEX_TRANSITION_OUT = 12;

    /* 效果 moving class */
    public static final int MO_INDEX_MOVE_CLASS = 13;
    /* Show area,start rectangle, the 4 @short@ of rectangle are left, top, right, bottom*/
    public static final int MO_INDEX_RC_START = 14;      /* Start area rectangle */
    // These rectangle slots hold four 16-bit edges packed by rectToLong and unpacked by
    // longToRect.
    public static final int MO_INDEX_RC_END = 15;        /* End area rectangle */
    public static final int MO_INDEX_RC_CLIP_START = 16;     /* Source start rectangle */
    public static final int MO_INDEX_RC_CLIP_END = 17;       /* Source End rectangle */

    public static final int MO_INDEX_MIX_FACTOR = 18;
    public static final int MO_INDEX_SPEED = 19;
    public static final int MO_INDEX_ANGLE_OR_AUDIO_TYPE = 20;
    public static final int MO_INDEX_FLIP = 21;
    // Last fixed slot: writeToParcel and readFromParcel copy slots 0 through this value inclusive
    // (23 longs), so a slot numbered above it is not parceled.
    public static final int MO_INDEX_SHOW_ANGLE_PARAMS = 22;
    public static final int BYTES_INDEX_MEDIA_SOURCE_BYTES = 0;
    // The path of media source i is the byte-array slot 100 + i, used by setMediaSourcePath and
    // getMediaSourcePath.
    public static final int BYTES_INDEX_MEDIA_SOURCE_PATH0 = 100;
    public static final int BYTES_INDEX_MEDIA_SOURCE_PATH_MAX = 200;
    public static final int BYTES_INDEX_FILTER_PARAMETERS = 201;
    public static final int DEFAULT_MEDIA_SOURCE_PATH_INDEX = 0;

    // Array kinds for native_setArrayData, native_getArrayData, native_getArrayDataSize and
    // native_removeArrayData. MO_ARRAY_INDEX_MAX equals the highest kind, 6.
    public static final int MO_ARRAY_INDEX_CLIP_LIST = 0;
    public static final int MO_ARRAY_INDEX_CLIP_TIME_LIST = 1;
    public static final int MO_ARRAY_INDEX_BIND_DATA = 2;

    public static final int MO_ARRAY_INDEX_MEDIA_SOURCE_TIME = 3;
    public static final int MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY = 4;
    public static final int MO_ARRAY_INDEX_MULTI_QUAD2_LIST = 5;
    public static final int MO_ARRAY_INDEX_MULTI_QUAD2_TIME_PARAMS_LIST = 6;
    public static final int MO_ARRAY_INDEX_MAX = 6;
    public static final int BYTES_INDEX_AUDIO_FILTER_PARAMETERS = 202;


    // One mutable Matrix shared by every instance, so any change to it is seen everywhere.
    public static Matrix matrix = new Matrix();

    static {
        // Runs once when the class loads, before any constructor reaches native_setup.
        native_init();

    }

    // Index 0 of the external property array holds the bit flags read and written by existsFlag,
    // appendFlag and removeFlag.
    public final int EP_INDEX_FLAG = 0;

    // Handle of the native object; isRecycled reports true once this is 0.
    public long m_lNativeHandle;
    // Integer.MIN_VALUE marks the default weight, as tested by isDefaultSortWeight and restored by
    // resetSortWeight.
    public int sortWeight = Integer.MIN_VALUE;

    /**
     * 扩展Tag用于加入绑定数据。一个媒体对象始终只能有1个tag
     */
    public Object tag;

    // Defaults to the wildcard type until setMime or readFromParcel replaces it.
    public String mime = "*/*";


    // native_setup(null) has to run first because every later call writes into the native object.
    // The default fade percentages are 100 in and out with anywhere 0.
    @SuppressWarnings({"JniMissingFunction"})
    public MediaObject2() {
        native_setup(null);
        native_setData(MO_INDEX_TYPE, getMediaObjectType());
        setFadeInOutMax(100, 100, 0);
    }

    // Setup gets the source object, then the id is overwritten with this Java object's hashCode,
    // so the copy and the source do not share an id. Unlike the plain constructor, this one does
    // not reapply the fade defaults.
    @SuppressWarnings({"JniMissingFunction"})
    public MediaObject2(MediaObject2 src) {
        native_setup(src);

        setId(hashCode());
        native_setData(MO_INDEX_TYPE, getMediaObjectType());
    }

    // Turns r_w:r_h into a float ratio, e.g. 16 and 9 give 1.777…, then delegates.
    public static void getClipSrcRect(int w, int h, int r_w, int r_h, Rect r) {
        float ratio = r_w / (float) r_h;
        getClipSrcRect(w, h, ratio, r);
    }

    // NaN is returned unchanged because the BigDecimal constructor throws on NaN, and it also
    // throws on infinity. The exact binary value is floored, so 2.38f (stored as 2.37999…) gives
    // 2.3 and -1.25f gives -1.3.
    public static float floor1(float value) {
        if (Float.isNaN(value)) {
            return value;
        }
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(1, BigDecimal.ROUND_FLOOR);
        return bd.floatValue();
    }

    // Finds the largest rectangle of the given ratio that fits in w×h, centred. Example w=1920,
    // h=1080, ratio 1: src_w=round(1080*1)=1080 and src_h=1080, giving left 420, right 1500, top
    // 0, bottom 1080.
    public static void getClipSrcRect(int w, int h, float ratio, Rect r) {
        float dst_ratio = w / (float) h;

        int src_w = 0;
        int src_h = 0;

        if (ratio > dst_ratio) {
            src_w = w;
        } else {
            src_w = Math.round(h * ratio);
        }

        if (ratio < dst_ratio) {
            src_h = h;
        } else {
            src_h = Math.round(w / ratio);
        }

        r.left = (w - src_w) / 2;
        r.right = r.left + src_w;
        r.top = (h - src_h) / 2;
        r.bottom = r.top + src_h;
    }

    // Finds the smallest rectangle of the given ratio that covers w×h, centred, so edges can be
    // negative. Example ratio 1, w=1920, h=1080: dst_w=1920 and dst_h=round(1920/1)=1920, giving
    // top -420 and bottom 1500.
    public static void getClipDstRect(float ratio, int w, int h, Rect r) {
        final float decDestiationScale = w / (float) h;

        int dst_w = 0;
        int dst_h = 0;

        if (decDestiationScale > ratio) {
            dst_w = w;
        } else {
            dst_w = Math.round(h * ratio);
        }

        if (decDestiationScale < ratio) {
            dst_h = h;
        } else {
            dst_h = Math.round(w / ratio);
        }
        r.left = (w - dst_w) / 2;
        r.right = r.left + dst_w;
        r.top = (h - dst_h) / 2;
        r.bottom = r.top + dst_h;
    }

    /**
     * 获取附带数据对象
     *
     * @return
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 设置附带数据对象
     *
     * @param tag
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 获取文件MIME格式
     *
     * @return
     */
    public String getMime() {
        return this.mime;
    }

    /**
     * 设置文件MIME
     *
     * @param mime
     * @return
     */
    public MediaObject2 setMime(String mime) {
        this.mime = mime;
        return this;
    }

    /**
     * 获取素材排序权重
     *
     * @return
     */
    public int getSortWeight() {
        return sortWeight;
    }

    /**
     * 设置素材拍虚权重
     *
     * @param sortWeight
     */
    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    /**
     * 重设默认的排序权重
     */
    public void resetSortWeight() {
        sortWeight = Integer.MIN_VALUE;
    }

    /**
     * 是否是默认权重
     *
     * @return 当返回true，是默认权重，false：非默认权重（拖动后权重）
     */
    public boolean isDefaultSortWeight() {
        return sortWeight == Integer.MIN_VALUE;
    }

    /**
     * 获取当前对象的ID
     *
     * @return
     */
    public int getId() {
        return native_getInteger(MO_INDEX_ID);
    }

    /**
     * 设置当前的ID
     *
     * @param id
     */
    public void setId(int id) {
        native_setData(MO_INDEX_ID, id);
    }

    /**
     * 设置固有长度
     *
     * @param duration 时长，单位ms毫秒
     */
    public void setIntrinsicDuration(int duration) {
        native_setData(MO_INDEX_INTRINSIC_DURATION, duration);
    }

    /**
     * 返回固有时长。单位ms毫秒
     *
     * @return 返回固有时长。单位ms毫秒
     */
    public int getIntrinsicDuration() {
        return native_getInteger(MO_INDEX_INTRINSIC_DURATION);
    }

    // Width sits in the high 32 bits and height in the low 32. The current low half is read back
    // and kept. Negative widths are ignored. Example 1280×720 is stored as 0x00000500000002D0.
    public void setWidth(int width) {
        if (width >= 0) {
            final long wh = native_getLong(MO_INDEX_WIDTH_HEIGHT);
            final int h = (int) (wh << 32 >> 32);
            native_setData(MO_INDEX_WIDTH_HEIGHT, (long) width << 32 | h);
        }
    }

    /**
     * 获取宽度
     *
     * @return 宽度
     */
    public int getWidth() {
        // The arithmetic shift leaves the high half, which is the width.
        return (int) (native_getLong(MO_INDEX_WIDTH_HEIGHT) >> 32);
    }

    /**
     * 设置视频高度
     *
     * @param height 高度
     */
    public void setHeight(int height) {
        // `>> 32 << 32` zeroes the low half before the new height is ORed in. Negative heights are
        // ignored.
        if (height >= 0)
            native_setData(MO_INDEX_WIDTH_HEIGHT,
                    native_getLong(MO_INDEX_WIDTH_HEIGHT) >> 32 << 32 | height);
    }

    /**
     * 获取视频高度
     *
     * @return 视频高度
     */
    public int getHeight() {
        // The int cast keeps the low 32 bits, which hold the height.
        return (int) (native_getLong(MO_INDEX_WIDTH_HEIGHT) & ~0);
    }

    /**
     * 获取媒体文件时长
     *
     * @return 返回时长，为clipTimeEnd-clipTimeStart
     */
    public int getDuration() {
        return getDuration(false);
    }

    /**
     * 返回当前媒体文件实际时长
     */
    public int getDuration(boolean isDefault) {
        // The result is the trimmed length, clamped at 0. getTimeEnd substitutes the intrinsic
        // duration for a stored end of 0. Example start 2000, end 0, intrinsic 10000 gives 8000.
        return Math.max(getTimeEnd() - getTimeStart(), 0);
    }

    /**
     * 设置视频文件裁剪的起止时间，单位:ms毫秒
     *
     * @param timeStart clipStart表示开始时间
     * @param timeEnd   clipTimeEnd表示结束时间
     * @return
     */
    public boolean setTimeRange(int timeStart, int timeEnd) {
        // Accepts start < end, or both 0, which clears the trim so getTimeEnd falls back to the
        // intrinsic duration. Both ends are clamped to the intrinsic duration stored at call time,
        // so set that first. Example intrinsic 5000 with (1000, 8000) stores 1000 and 5000. Any
        // other input stores nothing and returns false.
        if (timeStart < timeEnd || (timeStart == timeEnd && timeStart == 0)) {
            native_setData(MO_INDEX_TIME_START,
                    Math.min(timeStart, getIntrinsicDuration()));
            native_setData(MO_INDEX_TIME_END,
                    Math.min(timeEnd, getIntrinsicDuration()));
            return true;
        }
        return false;
    }

    /**
     * 获取剪切开始时间
     *
     * @return 剪切开始时间
     */
    public int getTimeStart() {
        return native_getInteger(MO_INDEX_TIME_START);
    }

    /**
     * 获取剪切结束时间
     *
     * @return 剪切结束时间
     */
    public int getTimeEnd() {
        // A stored end of 0 means untrimmed, reported as the intrinsic duration.
        final int time = native_getInteger(MO_INDEX_TIME_END);
        return time == 0 ? getIntrinsicDuration() : time;
    }

    /**
     * 设置在视频中出现的时间，单位ms毫秒
     *
     * @param from 开始时间
     * @param to   结束时间
     * @return
     */
    public boolean setTimelineRange(int from, int to) {
        // Stores both values without checking their order and always reports success.
        native_setData(MO_INDEX_TIMELINE_FROM, from);
        native_setData(MO_INDEX_TIMELINE_TO, to);
        return true;
    }

    /**
     * 获取时间线开始时间
     *
     * @return
     */
    public int getTimelineFrom() {
        return native_getInteger(MO_INDEX_TIMELINE_FROM);
    }

    /**
     * 获取时间线结束时间
     *
     * @return 时间线结束时间
     */
    public int getTimelineTo() {
        return native_getInteger(MO_INDEX_TIMELINE_TO);
    }

    /**
     * 设置淡入淡出时间，单位ms毫秒
     * 0<=time<65535
     *
     * @param in  淡入时间
     * @param out 淡出时间
     * @return
     */
    public MediaObject2 setFadeInOut(int in, int out) {

        // Only bits 0-15 are replaced, while `>> 16 << 16` keeps the upper fields. Example slot
        // 0x00640000 with in=500 becomes 0x006401F4. Times outside 0..65534 leave the slot
        // unchanged without any error.
        if (in >= 0 && in < 65535) {
            final int fadeTime = native_getInteger(MO_INDEX_FADE_IN);
            native_setData(MO_INDEX_FADE_IN,
                    in | fadeTime >> 16 << 16);
        }

        if (out >= 0 && out < 65535) {
            final int fadeTime = native_getInteger(MO_INDEX_FADE_OUT);
            native_setData(MO_INDEX_FADE_OUT,
                    out | fadeTime >> 16 << 16);
        }
        return this;
    }

    /**
     * 设置各范围值
     *
     * @param in        入点 0-100
     * @param out       出点
     * @param anywhere
     */
    public void setFadeInOutMax(
            int in,
            int out,
            int anywhere) {

        // Fade-in slot layout: the time in bits 0-15 is kept, in goes to bits 16-23 and anywhere
        // to bits 24-31.
        final int fadeTime = native_getInteger(MO_INDEX_FADE_IN);
        in = (in < 0 || in > 100) ? ((fadeTime >> 16) & 0xff) : in;
        // A value outside 0..100 keeps the one already stored. Example in=100, anywhere=0 over
        // time 0 gives 0x00640000.
        anywhere = (anywhere < 0 || anywhere > 100) ? (fadeTime >> 24) : anywhere;
        native_setData(MO_INDEX_FADE_IN,
                in << 16 |
                        ((anywhere << 24) | (fadeTime & 0xffff)));
        // out goes to bits 16 and up of the fade-out slot, keeping its time bits. It is written
        // only when out is within 0..100.
        if (out >= 0 && out <= 100) {
            native_setData(MO_INDEX_FADE_OUT, out << 16 | (native_getInteger(MO_INDEX_FADE_OUT) & 0xffff));
        }
    }

    /**
     * 设置媒体文件路径
     *
     * @param path 绝对路径
     */
    public void setMediaFilePath(String path) {
        // Writes source 0 with time 0.
        setMediaSourcePath(DEFAULT_MEDIA_SOURCE_PATH_INDEX, 0, path);
    }

    /**
     * 获取媒体文件路径
     *
     * @return 默认路径
     */
    public String getMediaFilePath() {
        return getMediaSourcePath(DEFAULT_MEDIA_SOURCE_PATH_INDEX);
    }

    /**
     * 设置文件路径
     *
     * @param index        要操作的下标
     * @param timeInfoUsec 要使用的时间戳
     * @param path         路径
     * @return 如果设置成功，返回true，失败返回false
     */
    public boolean setMediaSourcePath(int index, long timeInfoUsec, String path) {
        boolean save_default = false;
        // An index that is not an existing entry is treated as an append: the time is appended and
        // the path is then stored at the new last index.
        if (index < 0 || index >= native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME)) {
            save_default = true;
        }
        // The time is stored multiplied by 1000, and getMediaSourceTime divides it back, so a
        // round trip returns the value passed in.
        native_setArrayData(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME, index, timeInfoUsec * 1000L);
        index = save_default ? native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME) - 1 : index;
        // A null path stores null. The string is encoded with the platform default charset,
        // matching getMediaSourcePath. Success means the native status is at least 0.
        return native_setData(BYTES_INDEX_MEDIA_SOURCE_PATH0 + index, path == null ? null : path.getBytes()) >= 0;
    }

    /**
     * 获取媒体时间戳
     *
     * @param index 下标
     * @return 返回时间
     */
    public long getMediaSourceTime(int index) {
        // A negative stored time reads as 0. Example setMediaSourcePath(0, 1500, p) stores
        // 1500000, and this returns 1500.
        final long time = native_getArrayData(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME, index);
        return time >= 0 ? time / 1000L : 0L;
    }

    /**
     * 获取指定序号的媒体路径
     *
     * @param index
     * @return
     */
    public String getMediaSourcePath(int index) {
        // Returns null when the slot holds no bytes; otherwise it decodes them with the default
        // charset used by the setter.
        byte[] b = native_getByteArray(BYTES_INDEX_MEDIA_SOURCE_PATH0 + index);
        return null != b ? new String(b) : null;
    }

    /**
     * 设置某种类型的附加属性
     *
     * @param type  类型
     * @param value 一般有几个不同的值，在不同情况下表示不同的意义
     */
    public void setExternalProperty(int type, long value) {
        // type is the index into the external property array; readFromParcel passes -1 to append.
        native_setArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY, type, value);
    }

    /**
     * 获取类型属性值
     *
     * @param type 类型索引
     * @return 类型属性值
     */
    public long getExternalProperty(int type) {
        return native_getArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY, type);
    }

    public boolean existsFlag(long flag) {
        // A negative stored value counts as no flags. The check is true only when every bit of
        // flag is set, so flag 0 is always true.
        return (Math.max(0, getExternalProperty(EP_INDEX_FLAG)) & flag) == flag;
    }

    public void appendFlag(long flag) {
        // ORs the bits in, treating a negative stored value as 0.
        setExternalProperty(EP_INDEX_FLAG, flag | Math.max(0, getExternalProperty(EP_INDEX_FLAG)));
    }

    public void removeFlag(long flag) {
        // Clears exactly the bits of flag and leaves the others.
        setExternalProperty(EP_INDEX_FLAG, ~flag & Math.max(0, getExternalProperty(EP_INDEX_FLAG)));

    }


    /**
     * 获取媒体的类型
     *
     * @return 媒体类型
     */
    public abstract int getMediaObjectType();


    // Slot accessors indexed by MO_INDEX_* or BYTES_INDEX_* values; they work on the native object
    // created by native_setup.
    public final native void native_setData(int index, int value);

    public final native int native_getInteger(int index);

    // The returned status is what setMediaSourcePath tests for >= 0.
    public final native int native_setData(int index, byte[] value);

    public final native void native_setData(int index, long value);

    public final native long native_getLong(int index);

    public final native void native_setArrayData(int type, int index, long time);

    public final native long native_getArrayData(int type, int index);

    public final native byte[] native_getByteArray(int index);

    public native final int native_getArrayDataSize(int type);

    // Empties one array kind; readFromParcel relies on it before appending external properties.
    public native final int native_removeArrayData(int type);

    /**
     * 释放自身所有非java托管内存
     */
    @SuppressWarnings("JniMissingFunction")
    private final native void native_finalize();

    /**
     * 初始化方法
     */
    @SuppressWarnings("JniMissingFunction")
    public static final native void native_init();


    private final native void native_setup(MediaObject2 mo);

    public int describeContents() {
        return 0;
    }

    /**
     * 判断是否释放
     *
     * @return 如果返回false，使用后需要手动调用recycle()方法。如果返回true，使用时注意！
     */
    public boolean isRecycled() {
        // Reports the handle state only; it does not itself release anything.
        return m_lNativeHandle == 0L;
    }

    /**
     * 释放Native构造的内容。使用之前要检查是否释放，防止再次释放
     * 已经调用后，这些对象再也不可使用！
     */
    public void recycle() {
        // Calls native_finalize only while the handle is non-zero, so repeated calls do not
        // finalize a released handle.
        if (m_lNativeHandle != 0L) {
            native_finalize();
        }
    }

    // Native memory not released by an explicit recycle is released here at garbage collection.
    // super.finalize runs even if recycle throws.
    public void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    // Write order: mime, sortWeight, the 23 fixed slots as longs, source count with time/path
    // pairs, property count with values, then the tag marker and tag. readFromParcel reads the
    // same order.
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mime);
        dest.writeInt(sortWeight);
        for (int i = 0; i <= MO_INDEX_SHOW_ANGLE_PARAMS; i++) {
            dest.writeLong(native_getLong(i));
        }

        int count = native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME);
        dest.writeInt(count);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // The time is written already divided by 1000; readFromParcel passes it through
                // setMediaSourcePath, which multiplies it again.
                dest.writeLong(getMediaSourceTime(i));
                dest.writeString(getMediaSourcePath(i));
            }
        }
        count = native_getArrayDataSize(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY);
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            dest.writeLong(getExternalProperty(i));
        }

        // Serializable is tested first, so a tag that is both types is written as Serializable.
        // Marker 0 means no tag was written.
        if (tag instanceof Serializable) {
            dest.writeByte((byte) 1);
            dest.writeSerializable((Serializable) tag);
        } else if (tag instanceof Parcelable) {
            dest.writeByte((byte) 2);
            dest.writeParcelable((Parcelable) tag, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    // Fills an already constructed object, overwriting slots 0..22 including the type and id that
    // a constructor wrote.
    public void readFromParcel(Parcel src) {
        mime = src.readString();
        sortWeight = src.readInt();
        for (int i = 0; i <= MO_INDEX_SHOW_ANGLE_PARAMS; i++) {
            native_setData(i, src.readLong());
        }

        int count = src.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Each source is written at index i. A fresh object that has no entry there gets
                // it appended, which is also index i when entries are restored in order.
                setMediaSourcePath(i, src.readLong(), src.readString());
            }
        }
        // The properties a constructor set are dropped first, so the appended values land at
        // their original indices.
        native_removeArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY);
        count = src.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // 下标为-1时追加到末尾
                setExternalProperty(-1, src.readLong());
            }
        }
        // Marker 0 leaves the current tag unchanged instead of clearing it.
        byte flag = src.readByte();
        if (flag == (byte) 1) {
            tag = src.readSerializable();
        } else if (flag == (byte) 2) {
            // Uses the class loader of the runtime subclass to resolve the Parcelable tag.
            tag = src.readParcelable(getClass().getClassLoader());
        }
    }

    // Each subclass defines its own copy; the copy constructor above is available for that.
    @Override
    public abstract MediaObject2 clone();

    @Override
    public String toString() {
        // Numbers are formatted with the default locale, and the trailing %s carries
        // Object.toString, which adds the class name and hash.
        return String.format(Locale.getDefault(),
                "Media path:%s,sort weight:%d,clip time(%d,%d),timeline(%d,%d),duration(%d,#%d),%s",
                getMediaFilePath(),
                getSortWeight(),
                getTimeStart(), getTimeEnd(),
                getTimelineFrom(), getTimelineTo(),
                getDuration(), getIntrinsicDuration(), super.toString());
    }

    /**
     * 设置显示区域，null或空区域时保存为0
     *
     * @param rc1 显示区域开始
     * @param rc2 显示区域结束
     */
    public void setShowRectangle(Rect rc1, Rect rc2) {
        // A null or empty Rect is stored as 0.
        native_setData(MO_INDEX_RC_START, (rc1 == null || rc1.isEmpty()) ? 0L : rectToLong(rc1));
        native_setData(MO_INDEX_RC_END, (rc2 == null || rc2.isEmpty()) ? 0L : rectToLong(rc2));
    }

    public void setShowRectangle(RectF rc1, RectF rc2) {
        // Only null maps to 0 here, so an empty RectF is still packed edge by edge.
        native_setData(MO_INDEX_RC_START, rc1 == null ? 0L : rectToLong(rc1));
        native_setData(MO_INDEX_RC_END, rc2 == null ? 0L : rectToLong(rc2));
    }

    /**
     * 将矩形的四个边作为4个16位的值保存在long类型中，负值先加上0xffff
     */
    public long rectToLong(RectF rc) {
        // Each edge is rounded to nearest, e.g. 10.5 becomes 11, before packing.
        Rect rcFloor = new Rect(Math.round(rc.left), Math.round(rc.top), Math.round(rc.right), Math.round(rc.bottom));
        return rectToLong(rcFloor);
    }

    public long rectToLong(Rect r) {
        if (r != null) {
            // Edges go to left bits 0-15, top 16-31, right 32-47 and bottom 48-63. A negative edge
            // is offset by 0xffff, so -1 becomes 0xfffe. Edges are not masked, so each must be
            // within -32767..32767 to round-trip through longToRect. Example (10,20,110,220) gives
            // 10 | 20<<16 | 110<<32 | 220<<48.
            long s1 = r.left + (r.left < 0 ? 0xffff : 0);
            long s2 = r.top + (r.top < 0 ? 0xffff : 0);
            long s3 = r.right + (r.right < 0 ? 0xffff : 0);
            long s4 = r.bottom + (r.bottom < 0 ? 0xffff : 0);
            return s1 | (s2 << 16) | (s3 << 32) | (s4 << 48);
        }
        return 0;
    }

    public Rect longToRect(long l) {
        Rect r = new Rect();
        // This reverses rectToLong: a 16-bit field above 0x7fff is read as negative by subtracting
        // 0xffff, so 0xfffe becomes -1 and 0x8000 becomes -32767.
        r.left = (int) (l & 0xffffL);
        r.left = r.left > 0x7fff ? r.left - 0xffff : r.left;
        r.top = (int) ((l >> 16) & 0xffffL);
        r.top = r.top > 0x7fff ? r.top - 0xffff : r.top;
        r.right = (int) ((l >> 32) & 0xffffL);
        r.right = r.right > 0x7fff ? r.right - 0xffff : r.right;
        r.bottom = (int) ((l >> 48) & 0xffffL);
        r.bottom = r.bottom > 0x7fff ? r.bottom - 0xffff : r.bottom;
        return r;
    }

    /**
     * 动画类型
     */
    public static enum AnimationType {
        MO_ANIMATION_TYPE_STATIC,       /* 静止 */
        MO_ANIMATION_TYPE_MOVE,         /* 移动 */
        MO_ANIMATION_TYPE_ZOOM_IN,      /* 放大 */
        MO_ANIMATION_TYPE_ZOOM_OUT,     /* 缩小 */
        MO_ANIMATION_TYPE_FADE_IN,
        MO_ANIMATION_TYPE_FADE_OUT,
        MO_ANIMATION_TYPE_EXPAND,

        MO_ANIMATION_TYPE_SCROLL,
        MO_ANIMATION_TYPE_SHAKE,        /* 抖动 */

        MO_ANIMATION_TYPE_STRETCH,      /* 伸缩 */
        MO_ANIMATION_TYPE_USER;          /*user define */

        /**
         * Looks up a constant by ordinal; any index outside 0..10 returns MO_ANIMATION_TYPE_STATIC
         * instead of throwing.
         */
        public static AnimationType valueOf(int index) {
            return index >= 0 && index < values().length ? values()[index] : MO_ANIMATION_TYPE_STATIC;
        }
    }

    /**
     * 时间插值器，用于满足用户不同时间下的效果
     */
    public static enum InterpolatorType {
        LINER,//线性插值：速度恒定。
        ACCELERATE_DECELERATE,//加速减速插值：先加速后减速。
        ACCELERATE,//加速插值：一直加速。
        DECELERATE,//减速插值：一直减速。
        CYCLE;//循环插值：不断循环。

        /**
         * Looks up a constant by ordinal; any type outside 0..4 falls back to LINER.
         */
        public static InterpolatorType valueOf(int type) {
            return type >= 0 && type < values().length ? values()[type] : LINER;
        }
    }


}
