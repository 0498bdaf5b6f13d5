/*
 * Represents a still image or empty source, built from a file path, raw bytes or an image format.
 * applyOutputRectangle computes showRect for a given output size from the layout mode, comparing
 * aspect ratios after floor1 rounding, and then adds start and end rectangles for zoom animations.
 * Speed is stored in hundredths, as in the other media types. Parceling appends the raw source
 * bytes after the base state, and the Creator reads them back in the same order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 图片资源：图片，空资源。
 */
public class ImageObject extends VisualM {

    public ImageObject(int imageFormat, int expectWidth, int expectHeight) {
        this(imageFormat, null, expectWidth, expectHeight);
    }

    public ImageObject(int format, byte[] bytes, int expectWidth, int expectHeight) {
        this();
        setWidth(expectWidth);
        setHeight(expectHeight);
        setImageFormat(format, bytes);
    }

    public ImageObject() {
    }

    /**
     * @param filePath     图片地址。
     * @param duration     时长。
     * @param outputWidth  输出尺寸。
     * @param outputHeight 输出尺寸。
     */
    public ImageObject(String filePath, int duration, int outputWidth, int outputHeight) {
        this();
        // Zero or negative durations fall back to DEFAULT_IMAGE_DURATION (4000). File-based images
        // also get the zoom-out animation by default.
        if (duration <= 0)
            duration = DEFAULT_IMAGE_DURATION;

        setWidth(outputWidth);
        setHeight(outputHeight);
        setIntrinsicDuration(duration);
        setMediaFilePath(filePath);
        setDefaultZoomAnimation(true);
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return MO_TYPE_IMAGE;
    }

    public void setIntrinsicDuration(int time) {
        super.setIntrinsicDuration(time);
    }

    /**
     * A single rectangle reused and overwritten by every applyOutputRectangle call.
     */
    public Rect showRect = new Rect();

    /**
     * 图片资源默认显示时长。
     */
    public final static int DEFAULT_IMAGE_DURATION = 4000;

    /**
     * 图片翻转类型设置为无。
     *
     * @see #setFlipType(int)
     */
    public final static int FLIP_TYPE_NONE = 0;

    /**
     * 图片翻转类型设置为水平。
     *
     * @see #setFlipType(int)
     */
    public final static int FLIP_TYPE_HORIZONTAL = 1;

    /**
     * 图片翻转类型设置为垂直。
     *
     * @see #setFlipType(int)
     */
    public final static int FLIP_TYPE_VERTICAL = 2;

    /**
     * 设置图片的翻转类型。
     *
     * @param flipType 图片的翻转类型 {@link #FLIP_TYPE_NONE}
     * @see #FLIP_TYPE_HORIZONTAL
     * @see #FLIP_TYPE_VERTICAL
     */
    public void setFlipType(int flipType) {
        native_setData(MO_INDEX_FLIP, flipType);
    }

    /**
     * 获取当前图片的翻转类型。
     *
     * @see #setFlipType(int)
     */
    public int getFlipType() {
        return native_getInteger(MO_INDEX_FLIP);
    }

    @Override
    public void applyOutputRectangle(int videoWidth, int videoHeight, EnhanceVideoEditor editor) {
        // The full frame is the default, and it is kept when the aspect ratios match after floor1.
        showRect.set(0, 0, videoWidth, videoHeight);
        boolean isShowRectSet = false;
        float objectAspectRatio = getClipAspectRatio();
        int layoutMode = getLayoutMode();
        // Layout mode NONE skips setShowRectangle but still reaches the animation step, which then
        // uses the full frame.
        if (layoutMode != MEDIA_LAYOUT_MODE_NONE) {
            if (floor1(objectAspectRatio) != floor1((float) videoWidth / videoHeight)) {
                if (layoutMode == MEDIA_LAYOUT_MODE_EXPANDING) {
                    getClipDstRect(objectAspectRatio, videoWidth, videoHeight, showRect);
                } else {
                    // Fits the image inside the frame. For example, aspect 0.75 in 1920x1080 gives
                    // width 810, left 555 and right 1365. Aspect 2.0 in 1080x1920 needs width
                    // 3840, which is too wide, so height becomes 540 with top 690 and bottom 1230.
                    int newWidth = Math.round(videoHeight * objectAspectRatio);
                    if (videoWidth >= newWidth) {
                        showRect.left = (videoWidth - newWidth) / 2;
                        showRect.right = showRect.left + newWidth;
                        showRect.top = 0;
                        showRect.bottom = videoHeight;
                    } else {
                        int newHeight = (int) (videoWidth / objectAspectRatio);
                        showRect.left = 0;
                        showRect.right = videoWidth;
                        showRect.top = (videoHeight - newHeight) / 2;
                        showRect.bottom = showRect.top + newHeight;
                    }
                }
            }
            isShowRectSet = true;
        }

        if (isShowRectSet)
            setShowRectangle(showRect, null);

        if (getAnimationType() == AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT) {
            RectF start = new RectF(showRect);
            RectF end = new RectF();
            // The shared matrix is reset before each use. It scales by 1.05 about the frame
            // centre, so a full 1000x1000 rect maps to (-25, -25, 1025, 1025). Zoom-out runs from
            // showRect to the enlarged rect.
            matrix.reset();
            matrix.setScale(1.05f, 1.05f, videoWidth / 2.0f, videoHeight / 2.0f);
            matrix.mapRect(end, start);
            setShowRectangle(start, end, videoWidth, videoHeight);
        } else if (getAnimationType() == AnimationType.MO_ANIMATION_TYPE_ZOOM_IN) {
            RectF start = new RectF(showRect);
            RectF end = new RectF();
            matrix.reset();
            matrix.setScale(1.05f, 1.05f, videoWidth / 2.0f, videoHeight / 2.0f);
            matrix.mapRect(end, start);
            // Zoom-in swaps the order and animates from the enlarged rect back to showRect.
            setShowRectangle(end, start, videoWidth, videoHeight);
        }
        super.applyOutputRectangle(videoWidth, videoHeight, editor);
    }

    /**
     * 设置/更新资源数据。数据为空时不做处理。
     *
     * @param data         图片数据。
     * @param expectWidth  图片宽
     * @param expectHeight 图片高
     */
    public void setMediaSourceBytes(byte[] data, int expectWidth, int expectHeight) {
        // Null or empty data is ignored. Otherwise the file path is cleared before the new size
        // and bytes are stored.
        if (data != null && data.length > 0) {
            setMediaFilePath(null);
            setWidth(expectWidth);
            setHeight(expectHeight);
            native_setData(BYTES_INDEX_MEDIA_SOURCE_BYTES, data);
        }
    }

    /**
     * 添加默认的动画特效。
     *
     * @param zoomOut true 为 ZoomOut，false 为 ZoomIn。
     */
    public void setDefaultZoomAnimation(boolean zoomOut) {
        if (zoomOut)
            setAnimationType(AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT);
        else
            setAnimationType(AnimationType.MO_ANIMATION_TYPE_ZOOM_IN);
    }

    /**
     * @return 倍速倍数。
     */
    public float getSpeed() {
        return native_getInteger(MO_INDEX_SPEED) / 100f;
    }

    /**
     * 设置图片的播放倍速<br>
     *
     * @param s 播放速度，范围是[0.2 - 5.0]。
     */
    public boolean setSpeed(float s) {
        // The accepted range is 0.2 to 5, wider than the audio range. The negated test rejects
        // NaN, and values are truncated to hundredths.
        if (!(s >= 0.2 && s <= 5))
            return false;

        native_setData(MO_INDEX_SPEED, (int) (s * 100));
        return true;
    }

    /**
     * 设置当前素材是否为循环模式。
     */
    public void enableRepeat(boolean isRepeat) {
        if (isRepeat) {
            appendFlag(EP_FLAG_REPEAT);
        } else {
            removeFlag(EP_FLAG_REPEAT);
        }
    }

    /**
     * true为循环模式
     */
    public boolean repeatEnabled() {
        return existsFlag(EP_FLAG_REPEAT);
    }

    /**
     * 拷贝构造
     *
     * @param imageObject 源对象
     */
    public ImageObject(final ImageObject imageObject) {
        super(imageObject);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The raw bytes follow the base state and must be read in the same position writeToParcel
        // puts them.
        native_setData(BYTES_INDEX_MEDIA_SOURCE_BYTES, in.createByteArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(BYTES_INDEX_MEDIA_SOURCE_BYTES));
    }

    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {

        @Override
        public ImageObject createFromParcel(Parcel source) {
            ImageObject result = new ImageObject();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };

    @Override
    public MediaObject2 clone() {
        return new ImageObject(this);
    }
}
