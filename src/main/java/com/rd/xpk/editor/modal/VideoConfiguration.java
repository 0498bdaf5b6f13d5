package com.rd.xpk.editor.modal;

import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.xpk.editor.utils.EditorUtils;

/**
 * Slot layout: 1-2 base size, 3 bitrate, 4 frame rate, 5-6 encode size, 7-8 preview size, 9
 * rotation, 10 duration, 11 audio, 12 encoder bits, 13 HW decoder, 14 input buffer, 15 GIF repeat,
 * 16 key frame time, 17 net optimize, 18 quality, 19 background, 20 preprocess, 21-22
 * profile/level.
 */
public class VideoConfiguration {
    /**
     * video target Coder type: H.264 AVC
     */
    public static final int CODER_TYPE_H264 = 0;
    /**
     * video target Coder type: MPEG4
     */
    public static final int CODER_TYPE_MPEG4_VISUAL = 1;

    public static final int CODER_TYPE_H265 = 2;
    /**
     * Encoding quality is low.
     */
    public static final int PROFILE_LOW_QUALITY = 0;
    /**
     * Encoding quality is normal.
     */
    public static final int PROFILE_MEDIUM_QUALITY = 1;
    /**
     * Encoding quality is high.
     */
    public static final int PROFILE_HIGH_QUALITY = 2;
    /**
     * These limits are read only by correctConfiguration.
     */
    public final int maxSize = 480;
    public final int maxBitRate = 1024 * 512;
    public final int maxFrameRate = 30;
    public int configuration[] = new int[25];


    public VideoConfiguration() {
        setDefaultConfiguration();
    }

    public VideoConfiguration(int[] data) {
        // An array longer than 25 makes arraycopy throw. A shorter one leaves the rest zero, with
        // no defaults applied.
        System.arraycopy(data, 0, configuration, 0, data.length);
    }

    public void setDefaultConfiguration() {
        setVideoEncodingBitRate(1024 * 1024);
        setVideoFrameRate(15);
        setVideoSize(640, 360);
        setPreviewVideoSize(640, 360);
        setBaseSize(640, 360);
        setKeyFrameTime(1);
        // This runs after the base values, so on newer devices 30 fps, hardware codecs and 4000000
        // bps win.
        if (EditorUtils.hasJellyBeanMR2()) {
            setVideoFrameRate(30);
            enableHWDecoder(true);
            enableHWEncoder(true);
            setVideoEncodingBitRate(4000000);
        }
        // Opaque black in ARGB.
        setBackgroundColor(0xff000000);
        enablePreprocess(true);
    }

    /**
     * Only size, frame rate and rotation are compared. Bitrate and codec flags are ignored.
     */
    public boolean equals(VideoConfiguration rhs) {
        return getVideoWidth() == rhs.getVideoWidth() &&
                getVideoHeight() == rhs.getVideoHeight() &&
                getVideoFrameRate() == rhs.getVideoFrameRate() &&
                getVideoRotate() == rhs.getVideoRotate();
    }

    @Override
    public String toString() {
        return String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d", getVideoWidth(),
                getVideoHeight(),
                getVideoEncodingBitRate(),
                getVideoFrameRate());
    }


    /**
     * Gets default setting with profile type. <br>
     * <br>
     * Profile type is <br>
     * PROFILE_LOW_QUALITY = 0 <br>
     * PROFILE_MEDIUM_QUALITY = 1 <br>
     * PROFILE_HIGH_QUALITY = 2
     */
    public static VideoConfiguration getProfileConfig(int profile, boolean optimized) {
        VideoConfiguration profileConfig = new VideoConfiguration();
        // The constructor already applied these defaults. An unknown profile returns them
        // unchanged, and hardware flags and key frame time from the defaults stay in every
        // profile.
        profileConfig.setDefaultConfiguration();
        if (profile == PROFILE_LOW_QUALITY) {
            profileConfig.setVideoEncodingBitRate(512 * 1024);
            profileConfig.setVideoFrameRate(24);
            profileConfig.setVideoSize(320, 240);
            profileConfig.setPreviewVideoSize(320, 240);
            profileConfig.setBaseSize(320, 240);
        } else if (profile == PROFILE_MEDIUM_QUALITY) {
            profileConfig.setVideoEncodingBitRate(512 * 1024);
            profileConfig.setVideoFrameRate(24);
            // optimized gives 480x320 instead of 480x360.
            profileConfig.setVideoSize(480, optimized ? 320 : 360);
            profileConfig.setPreviewVideoSize(480, optimized ? 320 : 360);
            profileConfig.setBaseSize(480, optimized ? 320 : 360);
        } else if (profile == PROFILE_HIGH_QUALITY) {
            int sd_video = 2 * 1024 * 1024;
            profileConfig.setVideoEncodingBitRate(sd_video);
            profileConfig.setVideoFrameRate(30);
            profileConfig.setVideoSize(640, 480);
            profileConfig.setPreviewVideoSize(640, 480);
            profileConfig.setBaseSize(640, 480);
        }
        return profileConfig;

    }

    /**
     * Encoding bitrate
     *
     * @param bitRate Bitrate(bps)
     */
    public void setVideoEncodingBitRate(int bitRate) {
        configuration[3] = bitRate;
    }

    /**
     * Gets encoding bit rate
     *
     * @return Bitrate(bps)
     */
    public int getVideoEncodingBitRate() {
        return configuration[3];
    }

    /**
     * Frame rate
     *
     * @param frameRate framerate
     */
    public void setVideoFrameRate(int frameRate) {
        configuration[4] = frameRate;
    }

    /**
     * Gets Frame rate.
     *
     * @return Frame rate.
     */
    public int getVideoFrameRate() {
        return configuration[4];
    }


    private void setBaseSize(int width, int height) {
        configuration[1] = width;
        configuration[2] = height;
    }

    /**
     * @param width  {@link #getPreviewAspectRatio()}
     * @param height
     */
    public void setPreviewVideoSize(int width, int height) {
        configuration[7] = width;
        configuration[8] = height;
    }

    /**
     * Encoding Video Size(Using this function with SetVideoEncodingBitRate
     * setting. Do not set underprivileged Size for the bitrate)
     *
     * @param width  Width
     * @param height Height
     */
    public void setVideoSize(int width, int height) {
        configuration[5] = width;
        configuration[6] = height;
    }

    /**
     * Gets Width.
     *
     * @return width.
     */
    public int getVideoWidth() {
        return configuration[5];
    }

    /**
     * Gets the target encoding video height
     *
     * @return height.
     */
    public int getVideoHeight() {
        return configuration[6];
    }


    public int getVideoRotate() {
        return configuration[9];
    }

    /**
     * Video Rotation Degree
     */
    public void setVideoRotate(int rotate) {
        configuration[9] = rotate;
    }

    public void setDuration(int duration) {
        configuration[10] = duration;
    }

    /**
     * Sets whether an audio stream exists
     */
    public void setHasAudio(boolean hasAudio) {
        configuration[11] = hasAudio ? 1 : 0;
    }

    /**
     * Returns whether an audio stream exists
     */
    public boolean hasAudio() {
        return configuration[11] == 1;
    }


    public void setVideoMaxInputBufferSize(int size) {
        configuration[14] = size;
    }

    /**
     * Setting key frame time <p>
     * 0 is kept only if the device supports all key frames, otherwise 1 is used;
     * negative values are ignored
     */
    public void setKeyFrameTime(int keyFrameTime) {
        if (keyFrameTime > 0) {
            this.configuration[16] = keyFrameTime;
        } else if (keyFrameTime == 0) {
            this.configuration[16] = DeviceSupportUtils.checkSupportAllKeyFrame() ? keyFrameTime : 1;
        }
    }

    /**
     * Key frame update time.
     */
    public int getKeyFrameTime() {
        return configuration[16];
    }

    /**
     * Buffer size for encoding
     */
    public void calcMaxInputBufferSize(int defaultSize) {
        // For example, 640x360 is 230400, giving a buffer of 172800. A non-positive area falls
        // back to defaultSize.
        final int area = getVideoWidth() * getVideoHeight();
        if (area > 0) {
            setVideoMaxInputBufferSize(area * 3 / 4);
        } else {
            setVideoMaxInputBufferSize(defaultSize);
        }
    }

    public void setGifAutoRepeat(boolean autoRepeat) {
        configuration[15] = autoRepeat ? 1 : 0;
    }

    /**
     * Gets the configuration array
     */
    public int[] getConfiguration() {
        return this.configuration;
    }

    public float getPreviewAspectRatio() {
        int width = configuration[7], height = configuration[8];
        // A zero height returns 0 instead of dividing.
        return height == 0 ? 0 : (float) width / height;
    }


    /**
     * Enable Hardware Encoder
     */
    public void enableHWEncoder(boolean enable) {
        int coderType = getEncoderType();
        // Bit 0 is the hardware flag and the bits above hold the encoder type. The type is read
        // first so it survives. For example, H.265 enabled gives (2 << 1) | 1 = 5.
        configuration[12] = (enable ? 1 : 0) | (coderType << 1);
    }

    /**
     * Hardware Encoder is enable or not
     */
    public boolean HWEncoderEnabled() {
        return (configuration[12] & 0x01) == 1;
    }

    public int getEncoderType() {
        return configuration[12] >> 1;
    }

    /**
     * set current project encoder type
     *
     * @param codeType {@link #CODER_TYPE_H264}
     *                 {@link #CODER_TYPE_MPEG4_VISUAL}
     *                 {@link #CODER_TYPE_H265}
     * @return whether this type is supported, otherwise return false.
     */
    public boolean setEncoderType(int codeType) {
        if (codeType >= CODER_TYPE_H264 && codeType <= CODER_TYPE_H265) {
            // Keeps the current hardware bit while replacing the type.
            configuration[12] = (codeType << 1) | (HWEncoderEnabled() ? 1 : 0);
            return true;
        }
        return false;
    }

    /**
     * Encoder profile and level
     */
    public void setEncoderProfileLevel(int profile, int level) {
        configuration[21] = profile;
        configuration[22] = level;
    }

    /**
     * enable hardware-based decoder
     */
    public void enableHWDecoder(boolean enable) {
        configuration[13] = enable ? 1 : 0;
    }

    /**
     * hardware-based decode enabled
     */
    public boolean HWDecoderEnabled() {
        return configuration[13] == 1;
    }

    public boolean isOptimizeForNet() {
        return configuration[17] == 1;
    }

    /**
     * optimize video export for net.
     */
    public void setOptimizeForNet(boolean optimizeForNet) {
        this.configuration[17] = optimizeForNet ? 1 : 0;
    }

    /**
     * export video quality, range from 0 to 100;
     */
    public int getExportQuality() {
        return configuration[18];
    }

    public void setExportQuality(int quality) {
        // Clamps to 0..100: 150 becomes 100 and -5 becomes 0.
        configuration[18] = Math.max(0, Math.min(100, quality));
    }

    public void setBackgroundColor(int backgroundColor) {
        configuration[19] = backgroundColor;
    }

    public int getBackgroundColor() {
        return configuration[19];
    }

    /**
     * Enables preprocessing.
     */
    public void enablePreprocess(boolean enable) {
        configuration[20] = enable ? 1 : 0;
    }

    /**
     * is Preprocess enabled
     */
    public boolean getPreprocessEnabled() {
        return configuration[20] == 1;
    }

    /**
     * Limits size, bitrate and frame rate to their maximums
     */
    public void correctConfiguration() {
        // A positive preview size takes precedence over the encode size.
        int w = configuration[7] > 0 ? configuration[7] : configuration[5];
        int h = configuration[8] > 0 ? configuration[8] : configuration[6];
        if (Math.max(w, h) > maxSize) {
            // The aspect ratio is kept. For example, 1280x720 becomes 480x270 and 720x1280 becomes
            // 270x480. An odd result is raised by one to stay even.
            float dar = (float) w / h;
            if (w >= h) {
                w = maxSize;
                h = Math.round(w / dar);
                if (h % 2 > 0) {
                    h += 1;
                }
            } else {
                h = maxSize;
                w = Math.round(h * dar);
                if (w % 2 > 0) {
                    w += 1;
                }
            }
            // Preview and encode sizes both take the corrected value.
            configuration[7] = configuration[5] = w;
            configuration[8] = configuration[6] = h;
        }

        // Caps bitrate at 524288 bps and frame rate at 30. Lower values are untouched.
        if ((getVideoEncodingBitRate()) > maxBitRate) {
            setVideoEncodingBitRate(maxBitRate);
        }
        if ((getVideoFrameRate()) > maxFrameRate) {
            setVideoFrameRate(maxFrameRate);
        }
    }
}
