/*
 * Lists the voice and reverb filter presets for audio, ending with a custom option. valueOf(int)
 * maps a stored index back to a preset and falls back to normal when the index is out of range.
 * The nested MusicReverbOption holds a delay in seconds and an attenuation, writes both to a
 * Parcel and turns them into the engine's EchoParam.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.AudioObject;

/**
 * MusicFilterType
 */
public enum MusicFilterType {
    /**
     * Index order matters: valueOf(int) maps by ordinal, so NORMAL is 0, BOY is 1 and CUSTOM is
     * 16.
     */
    MUSIC_FILTER_NORMAL,
    MUSIC_FILTER_BOY,
    MUSIC_FILTER_GIRL,
    MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_REVERB,
    MUSIC_FILTER_ECHO,
    MUSIC_FILTER_ECHO2,
    MUSIC_FILTER_ECHO3,
    MUSIC_FILTER_ECHO4,
    MUSIC_FILTER_ROOM,
    MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY,
    MUSIC_FILTER_ARENA,
    MUSIC_FILTER_ELECTRI,
    /***
     * custom Reverberation option
     */
    MUSIC_FILTER_CUSTOM;


    /**
     * With 17 constants, 2 gives GIRL and 16 gives CUSTOM, while -1 or 17 fall back to NORMAL
     * instead of throwing.
     */
    public static MusicFilterType valueOf(int type) {
        if (type >= 0 && type < values().length) {
            return values()[type];
        }
        return MUSIC_FILTER_NORMAL;
    }

    public static class MusicReverbOption implements Parcelable {
        public MusicReverbOption(float delaySecond, float Attenuation) {
            this.delaySecond = delaySecond;
            this.attenuation = Attenuation;
        }

        /**
         * Reads delay first and then attenuation, the same order writeToParcel writes them.
         */
        public MusicReverbOption(Parcel source) {
            delaySecond = source.readFloat();
            attenuation = source.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(delaySecond);
            dest.writeFloat(attenuation);
        }

        /**
         * Passes the same two values, delay and then attenuation, to the engine's echo parameter.
         */
        public AudioObject.AudioFilterParams.EchoParam toReverOption() {
            return new AudioObject.AudioFilterParams.EchoParam(delaySecond, attenuation);
        }

        /**
         * The delay of the output ,(unit: second)
         */
        public float delaySecond;
        /**
         * Attenuation of output signal
         */
        public float attenuation;

        public float getDelaySecond() {
            return delaySecond;
        }

        public float getAttenuation() {
            return attenuation;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel source) {
                return new MusicReverbOption(source);
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };
    }
}
