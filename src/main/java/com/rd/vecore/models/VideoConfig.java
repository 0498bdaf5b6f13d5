/*
 * Each instance gets its own new engine VideoConfiguration and AudioConfiguration. The width,
 * height, bitrate and hardware-encoder getters read straight from the video configuration, so
 * changes made to it through getVideoConfiguration show up in those getters.
 */
package com.rd.vecore.models;

import com.rd.xpk.editor.modal.AudioConfiguration;
import com.rd.xpk.editor.modal.VideoConfiguration;

/**
 * Output settings of an export, over the engine's video and audio configurations. An aspect
 * ratio of 0 lets the media decide.
 */
public class VideoConfig {
    public VideoConfiguration videoConfiguration = new VideoConfiguration();
    public AudioConfiguration audioConfiguration = new AudioConfiguration();
    /**
     * 0 by default, which leaves the ratio to the media.
     */
    public float aspectRatio;

    public VideoConfiguration getVideoConfiguration() {
        return videoConfiguration;
    }

    public AudioConfiguration getAudioConfiguration() {
        return audioConfiguration;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getVideoWidth() {
        return videoConfiguration.getVideoWidth();
    }

    public int getVideoHeight() {
        return videoConfiguration.getVideoHeight();
    }

    public int getVideoEncodingBitRate() {
        return videoConfiguration.getVideoEncodingBitRate();
    }

    public boolean isEnableHWEncoder() {
        return videoConfiguration.HWEncoderEnabled();
    }
}
