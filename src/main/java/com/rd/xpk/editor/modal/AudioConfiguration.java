/*
 * Holds audio stream settings in one seven-int array, where each getter and setter pair is bound
 * to a fixed index: 0 sample rate, 1 channels, 2 quality, 3 mode, 4 bitrate, 5 bits per sample, 6
 * frame size per buffer. getConfiguration returns that same array, so writes through it change
 * this object. isValid checks exactly the three fields that setInvalidConfig zeroes.
 */
package com.rd.xpk.editor.modal;

import java.util.Locale;

public class AudioConfiguration {

    public int[] configuration = new int[7];

    public AudioConfiguration() {
        setDefaultConfiguration();
    }

    /**
     * Copies into the fixed seven-slot array: a longer source throws IndexOutOfBoundsException,
     * and a shorter one leaves the remaining slots at zero.
     */
    public AudioConfiguration(int[] configuration) {
        System.arraycopy(configuration, 0, this.configuration, 0, configuration.length);
    }

    /**
     * Compares only sample rate, channels and frame size, and ignores bitrate, quality, mode and
     * bit depth. Because it takes an AudioConfiguration, it overloads rather than overrides
     * equals(Object).
     */
    public boolean equals(AudioConfiguration rhs) {
        return getInSamplerate() == rhs.getInSamplerate() &&
                getNumChannels() == rhs.getNumChannels() &&
                getFrameSizePerBuffer() == rhs.getFrameSizePerBuffer();
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "bitrate:%d,sample rate:%d,channels:%d"
                , getBitrate(), getInSamplerate(), getNumChannels());
    }

    public void setDefaultConfiguration() {
        setInSamplerate(44100);
        // 2 << 16 is 131072.
        setBitrate(2 << 16);
        setQuality(100);
        setNumChannels(2);//default nb channels
        setBitPerSample(16);
        setMode(0);
        setFrameSizePerBuffer(192);
    }


    public void setInvalidConfig() {
        // Clears sample rate, channels and bitrate so that isValid returns false. Channels are
        // written directly because setNumChannels refuses zero.
        configuration[0] = configuration[1] = configuration[4] = 0;
    }

    public boolean isValid() {
        return getNumChannels() > 0 && getInSamplerate() > 0 && getBitrate() > 0;
    }

    public int[] getConfiguration() {
        return configuration;
    }

    public int getInSamplerate() {
        return configuration[0];
    }

    public void setInSamplerate(int samplerate) {
        configuration[0] = samplerate;
    }

    public int getBitrate() {
        return configuration[4];
    }

    public void setBitrate(int bitrate) {
        configuration[4] = bitrate;
    }

    public int getMode() {
        return configuration[3];
    }

    public void setMode(int mode) {
        configuration[3] = mode;
    }

    public int getNumChannels() {
        return configuration[1];
    }

    public void setNumChannels(int channel) {
        // Zero or negative counts are ignored and the previous value stays.
        if (channel > 0) {
            configuration[1] = channel;
        }
    }

    public int getQuality() {
        return configuration[2];
    }

    public void setQuality(int quality) {
        configuration[2] = quality;
    }

    public int getBitPerSample() {
        return configuration[5];
    }

    public void setBitPerSample(int mBitPerSample) {
        configuration[5] = mBitPerSample;
    }

    public int getFrameSizePerBuffer() {
        return configuration[6];
    }

    public void setFrameSizePerBuffer(int frameSizePerBuffer) {
        configuration[6] = frameSizePerBuffer;
    }
}
