/*
 * Models an audio clip whose settings are kept in native data slots of the base media object
 * rather than in Java fields. Speed and mix factor are stored as integers, the audio type and
 * filter type as numbers, and filter parameters as one marshalled byte block. AudioFilterParams,
 * with its nested EchoParam and SoxOption holders, is a plain value object whose writeTo methods
 * serialize it into a ParcelBuffer in a fixed order. writeFilterParams turns that buffer into
 * bytes for the native slot. Parceling and cloning go through the base class and the copy
 * constructor.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.utils.ParcelBuffer;

/**
 * 音频单元。
 */
public class AudioObject extends MediaObject2 {

    /**
     * The second argument becomes the intrinsic duration. New clips start at mix factor 75 and are
     * typed as dubbing, so callers building main or background audio must call setAudioType
     * afterwards.
     */
    public AudioObject(String videoPath, int videoOffsetTime) {
        setIntrinsicDuration(videoOffsetTime);
        setMediaFilePath(videoPath);
        setMixFactor(75);
        setAudioType(AUDIO_TYPE_DUBBING);
    }

    public AudioObject(AudioObject source) {
        super(source);
    }

    private AudioObject() {
    }

    @Override
    public int getMediaObjectType() {
        // As a side effect, each call resets the id to this object's hashCode before returning the
        // type constant.
        setId(hashCode());
        return MO_TYPE_AUDIO;
    }


    @Override
    public void setMediaFilePath(String filePath) {
        super.setMediaFilePath(filePath);
    }

    /**
     * 获取音频时长，非固有时长时按播放倍速换算。
     *
     * @param intrinsic 是否固有时长。
     */
    public int getDuration(boolean intrinsic) {
        // The scaled duration is the base non-intrinsic duration divided by speed, so 10000 at
        // speed 2.0 gives 5000 and at 0.5 gives 20000. A stored speed of 0 would divide by zero,
        // so that case falls through to the unscaled base value.
        if (!intrinsic && getSpeed() != 0)
            return (int) (super.getDuration(false) / getSpeed());
        return super.getDuration(intrinsic);
    }

    /**
     * 获取音频的播放倍速。
     */
    public float getSpeed() {
        // Speed is kept natively as an integer in hundredths, so a stored 150 reads back as 1.5.
        return native_getInteger(MO_INDEX_SPEED) / 100f;
    }

    /**
     * 设置音频的播放倍速。
     *
     * @param s 倍速。取值范围 [0.25 -4.0]。
     * @return 超出范围时返回 false。
     */
    public boolean setSpeed(float s) {
        // The negated range test also rejects NaN, because every comparison with NaN is false. On
        // rejection nothing is written.
        if (!(s >= 0.25 && s <= 4))
            return false;

        // The float is scaled to hundredths and truncated, so 1.234 is stored as 123 and reads
        // back as 1.23.
        native_setData(MO_INDEX_SPEED, (int) (s * 100));
        return true;
    }

    /**
     * 设置音量百分比。
     *
     * @param percent 音量百分比。
     */
    public void setMixFactor(int percent) {
        // No range check is applied, so the percent reaches the native slot as given.
        native_setData(MO_INDEX_MIX_FACTOR, percent);
    }

    /**
     * 获取设置音量百分比。
     *
     * @return 音量百分比。
     */
    public int getMixFactor() {
        return native_getInteger(MO_INDEX_MIX_FACTOR);
    }

    //<editor-fold desc="音频特效">
    /**
     * 设置音频滤镜。
     *
     * @param filterType 滤镜类型。
     */
    public void setAudioFilterType(int filterType) {
        setAudioFilterType(filterType, null);
    }

    /**
     * 设置音频滤镜。
     *
     * @param filterType 滤镜类型。
     * @param params     滤镜参数，可为 null。
     */
    public void setAudioFilterType(int filterType, AudioFilterParams params) {
        // The parameter block is written before the filter type. A null params clears the stored
        // block rather than keeping an earlier one.
        writeFilterParams(this, params);
        native_setData(MO_INDEX_FILTER_TYPE, (long) filterType);
    }

    /**
     * 获取音频特效类型
     */
    public int getAudioFilterType() {
        return native_getInteger(MO_INDEX_FILTER_TYPE);
    }
    //</editor-fold>

    /**
     * 获取音频类型。
     */
    public int getAudioType() {
        // The type shares a native slot with an angle value, is read as a long and is narrowed to
        // int.
        return (int) native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE);
    }

    /**
     * 音频类型是主音频。
     */
    public final static int AUDIO_TYPE_MAIN = 0;

    /**
     * 音频类型是背景音频。
     */
    public final static int AUDIO_TYPE_BACKGROUND = 1;

    /**
     * 音频类型是配音。
     */
    public final static int AUDIO_TYPE_DUBBING = 2;

    /**
     * 设置音频类型。
     *
     * @param audioType {@link #AUDIO_TYPE_MAIN}, {@link #AUDIO_TYPE_BACKGROUND}, {@link #AUDIO_TYPE_DUBBING}
     * @return 类型无效时返回 false。
     */
    public boolean setAudioType(int audioType) {
        // Only 0 to 2 are accepted, which is exactly the span from AUDIO_TYPE_MAIN to
        // AUDIO_TYPE_DUBBING. Any other value leaves the stored type unchanged.
        if (audioType < AUDIO_TYPE_MAIN || audioType > AUDIO_TYPE_DUBBING)
            return false;

        native_setData(MO_INDEX_ANGLE_OR_AUDIO_TYPE, audioType);
        return true;
    }

    /**
     * 音频滤镜参数：tempo、pitch、rate，回音、混响参数及 Sox 效果。
     */
    public static final class AudioFilterParams {
        /**
         * Echo and reverb settings share the EchoParam shape. Either array may be null or empty,
         * and writeTo then records a count of zero.
         */
        public EchoParam[] echoParams, reverbParams;
        /**
         * The three factors default to 1.0, so a freshly built instance serializes as 1.0, 1.0,
         * 1.0.
         */
        public double tempo = 1.0, pitch = 1.0, rate = 1.0;
        public SoxOption soxOption;

        public AudioFilterParams() {

        }

        public AudioFilterParams(double tempo, double pitch, double rate) {
            this.tempo = tempo;
            this.pitch = pitch;
            this.rate = rate;
        }

        public static class EchoParam {
            public float delaySecond, attenuation;

            /**
             * @param dSecond 延迟时间（秒）
             * @param attenu  衰减
             */
            public EchoParam(float dSecond, float attenu) {
                this.delaySecond = dSecond;
                this.attenuation = attenu;
            }

            public float getDelaySecond() {
                return delaySecond;
            }

            public float getAttenuation() {
                return attenuation;
            }

            /**
             * Writes delay first and attenuation second, as two floats. This order is part of the
             * layout written by AudioFilterParams.writeTo.
             */
            public void writeTo(ParcelBuffer buffer) {
                buffer.writeFloat(delaySecond);
                buffer.writeFloat(attenuation);
            }
        }

        /**
         * Sox效果
         * 可传入reverberance、hfDamping、roomScale、stereoDepth、preDelay、wetGain六个整型参数创建，
         * 也可传入字符串的名称以及字符串的参数创建
         */
        public static class SoxOption {
            public int effectGroup, index;
            public String effectName, effectParam;
            public int reverberance, hfDamping, roomScale, stereoDepth, preDelay, wetGain;

            public SoxOption() {
            }

            public SoxOption(int effectGroup, int index) {
                this.effectGroup = effectGroup;
                this.index = index;
            }

            public SoxOption(int reverberance, int hFDamping, int roomScale, int stereoDepth, int prevDelay, int wetGain) {
                this.reverberance = reverberance;
                this.hfDamping = hFDamping;
                this.roomScale = roomScale;
                this.stereoDepth = stereoDepth;
                this.preDelay = prevDelay;
                this.wetGain = wetGain;
            }

            public SoxOption(String effectName, String effectParam) {
                this.effectName = effectName;
                this.effectParam = effectParam;
            }

            public SoxOption(int effectGroup, int index, String effectName, String effectParam, int reverberance, int hfDamping, int roomScale, int stereoDepth, int preDelay, int wetGain) {
                this.effectGroup = effectGroup;
                this.index = index;
                this.effectName = effectName;
                this.effectParam = effectParam;
                this.reverberance = reverberance;
                this.hfDamping = hfDamping;
                this.roomScale = roomScale;
                this.stereoDepth = stereoDepth;
                this.preDelay = preDelay;
                this.wetGain = wetGain;
            }

            /**
             * Every field is written in declaration order, four ints, two strings and six ints,
             * whichever constructor was used. Fields a constructor did not set go out as their
             * defaults of 0 or null.
             */
            public void writeTo(ParcelBuffer buffer) {
                buffer.writeInt(effectGroup);
                buffer.writeInt(index);
                buffer.writeString(effectName);
                buffer.writeString(effectParam);
                buffer.writeInt(reverberance);
                buffer.writeInt(hfDamping);
                buffer.writeInt(roomScale);
                buffer.writeInt(stereoDepth);
                buffer.writeInt(preDelay);
                buffer.writeInt(wetGain);
            }

            public int getEffectGroup() {
                return effectGroup;
            }

            public SoxOption setEffectGroup(int effectGroup) {
                this.effectGroup = effectGroup;
                return this;
            }

            public int getIndex() {
                return index;
            }

            public SoxOption setIndex(int index) {
                this.index = index;
                return this;
            }

            public String getEffectName() {
                return effectName;
            }

            public SoxOption setEffectName(String effectName) {
                this.effectName = effectName;
                return this;
            }

            public String getEffectParam() {
                return effectParam;
            }

            public SoxOption setEffectParam(String effectParam) {
                this.effectParam = effectParam;
                return this;
            }

            public int getReverberance() {
                return reverberance;
            }

            public SoxOption setReverberance(int reverberance) {
                this.reverberance = reverberance;
                return this;
            }

            public int getHfDamping() {
                return hfDamping;
            }

            public SoxOption setHfDamping(int hFDamping) {
                this.hfDamping = hFDamping;
                return this;
            }

            public int getRoomScale() {
                return roomScale;
            }

            public SoxOption setRoomScale(int roomScale) {
                this.roomScale = roomScale;
                return this;
            }

            public int getStereoDepth() {
                return stereoDepth;
            }

            public SoxOption setStereoDepth(int stereoDepth) {
                this.stereoDepth = stereoDepth;
                return this;
            }

            public int getPreDelay() {
                return preDelay;
            }

            public SoxOption setPreDelay(int prevDelay) {
                this.preDelay = prevDelay;
                return this;
            }

            public int getWetGain() {
                return wetGain;
            }

            public SoxOption setWetGain(int wetGain) {
                this.wetGain = wetGain;
                return this;
            }
        }

        /**
         * Layout: tempo, pitch and rate as doubles, then an echo count and its entries, then a
         * reverb count and its entries, then a Sox marker. For example, one echo and nothing else
         * gives three doubles, int 1, two floats, int 0, then the no-Sox marker.
         */
        public void writeTo(ParcelBuffer buffer) {
            buffer.writeDouble(tempo);
            buffer.writeDouble(pitch);
            buffer.writeDouble(rate);
            // A null array and an empty array produce the same count of 0, so the reader cannot
            // tell them apart.
            if (echoParams != null && echoParams.length > 0) {
                buffer.writeInt(echoParams.length);
                for (EchoParam e : echoParams)
                    e.writeTo(buffer);
            } else
                buffer.writeInt(0);
            if (reverbParams != null && reverbParams.length > 0) {
                buffer.writeInt(reverbParams.length);
                for (EchoParam e : reverbParams)
                    e.writeTo(buffer);
            } else
                buffer.writeInt(0);

            // A 1 marker is followed by the ten SoxOption fields. When soxOption is null, a -1
            // value is written and no option fields follow.
            if (soxOption != null) {
                buffer.writeInt(1);
                soxOption.writeTo(buffer);
            } else
                buffer.writeValue(-1);

        }

        public double getTempo() {
            return tempo;
        }

        public AudioFilterParams setTempo(double tempo) {
            this.tempo = tempo;
            return this;
        }

        public double getPitch() {
            return pitch;
        }

        public AudioFilterParams setPitch(double pitch) {
            this.pitch = pitch;
            return this;
        }

        public double getRate() {
            return rate;
        }

        public AudioFilterParams setRate(double rate) {
            this.rate = rate;
            return this;
        }

        /**
         * The array reference itself is kept. Later edits to its elements appear in the next
         * writeTo.
         */
        public AudioFilterParams setEchoParam(EchoParam[] echoParam) {
            this.echoParams = echoParam;
            return this;
        }

        public AudioFilterParams setReverbParam(EchoParam[] reverbParam) {
            this.reverbParams = reverbParam;
            return this;
        }

        /**
         * 回音参数
         */
        public EchoParam[] getEchoParam() {
            return echoParams;
        }


        /**
         * 混响参数
         */
        public EchoParam[] getReverbParam() {
            return reverbParams;
        }

        public SoxOption getSoxOption() {
            return soxOption;
        }

        public AudioFilterParams setSoxOption(SoxOption soxOption) {
            this.soxOption = soxOption;
            return this;
        }
    }

    public String toString() {
        // Appends the mix factor to the base description, for example ending in ",factor(75)".
        return String.format("%s,factor(%d)", super.toString(), getMixFactor());
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Adds no fields of its own to the parcel, so reading and writing stay symmetric with the
        // base class.
        super.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {

        @Override
        public AudioObject createFromParcel(Parcel source) {
            // Built through the private no-arg constructor so that no constructor defaults are
            // applied. All state then comes from the parcel.
            AudioObject result = new AudioObject();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }

    };

    @Override
    public MediaObject2 clone() {
        return new AudioObject(this);
    }

    public static void writeFilterParams(MediaObject2 media, AudioFilterParams params) {
        // The same writer serves any MediaObject2, which is why it is static and takes the target
        // object as a parameter.
        ParcelBuffer buffer = ParcelBuffer.obtain();

        if (params != null) {
            params.writeTo(buffer);
            // The marshalled bytes are handed over before the buffer is recycled below.
            media.native_setData(BYTES_INDEX_AUDIO_FILTER_PARAMETERS, buffer.marshall());
        } else {
            media.native_setData(BYTES_INDEX_AUDIO_FILTER_PARAMETERS, null);
        }

        // Recycling happens on both branches, including the null-params path, where the obtained
        // buffer is never written to.
        buffer.recycle();
    }

}
