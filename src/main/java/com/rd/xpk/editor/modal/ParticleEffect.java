/*
 * Describes a particle effect as a visual media object whose source file and emitter flag are set
 * from Java and whose position is stored as a one-unit rectangle. Timing and filter calls
 * inherited from the base class throw instead of working, and output sizing is a no-op. Parceling
 * adds the raw media source bytes after the base state, and clone goes through the copy
 * constructor.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

public final class ParticleEffect extends VisualM {
    /**
     * Reused for every position update, so each call overwrites the previous rectangle before
     * passing it to setShowRectangle.
     */
    public Rect position = new Rect();

    public ParticleEffect() {
    }

    public ParticleEffect(String particleGiftPath) {
        this();
        setMediaFilePath(particleGiftPath);
    }

    /**
     * Set the display position of the particle effect.
     *
     * @param pos the PointF position.
     * @return the ParticleEffect.
     */
    public ParticleEffect setPostion(PointF pos) {
        return setPostion(pos.x, pos.y);
    }

    /**
     * Set the display position of the particle effect.
     *
     * @param x the x position.
     * @param y the y position.
     * @return the ParticleEffect.
     */
    public ParticleEffect setPostion(float x, float y) {
        // Coordinates are scaled by 10000 and rounded to integers; for example, x = 0.25 and y =
        // 0.5 give left 2500 and top 5000.
        position.left = Math.round(x * 10000);
        position.top = Math.round(y * 10000);
        // Right and bottom are one unit past left and top, so the rectangle marks a point rather
        // than an area: 2500,5000 to 2501,5001 in the example above.
        position.right = position.left + 1;
        position.bottom = position.top + 1;
        // A null source rectangle is passed, so only the destination is set.
        setShowRectangle(position, null);
        return this;
    }

    /**
     * Clone an object from the passed in object.
     * With properties the same.
     *
     * @param particleEffect the source particleEffect.
     * @see {@link MediaObject2#MediaObject2(MediaObject2)}
     */
    public ParticleEffect(ParticleEffect particleEffect) {
        super(particleEffect);
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return MO_TYPE_PARTICLE_EFFECT;
    }

    /**
     * @param enable whether to enable the emitter.
     * @return the particleEffect.
     */
    public ParticleEffect enableEmit(boolean enable) {
        // Adds or removes flag bit 1L and returns this for chaining.
        if (enable) {
            appendFlag(1L);
        } else {
            removeFlag(1L);
        }
        return this;
    }

    @Override
    public boolean setTimeRange(int offset, int timeEnd) {
        // This and the overrides that follow always throw RuntimeException, so callers must not
        // schedule or filter a particle effect through these methods.
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterType(int filterType) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterType(int filterType, boolean clear) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterType(int filterType, FilterParameters fp) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterType(int filterType, FilterParameters fp, boolean clear) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterTypeFinished() {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addShowQuad2AndTime(Quadrilateral shq, int time) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addShowQuad2AndTime(Quadrilateral shq, int time1, int time2) {
        throw new RuntimeException("Not support!");
    }

    /**
     * Empty, so output size changes do not resize or reposition a particle effect.
     */
    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor videoEditor) {
    }

    public ParticleEffect setTotalParticles(int particleCount) {
        return this;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Order matches writeToParcel: base state first, then the media source byte array.
        native_setData(BYTES_INDEX_MEDIA_SOURCE_BYTES, in.createByteArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(BYTES_INDEX_MEDIA_SOURCE_BYTES));
    }

    @Override
    public MediaObject2 clone() {
        return new ParticleEffect(this);
    }

    public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {
        @Override
        public ParticleEffect createFromParcel(Parcel source) {
            return new ParticleEffect(source);
        }

        @Override
        public ParticleEffect[] newArray(int size) {
            return new ParticleEffect[size];
        }
    };

    private ParticleEffect(Parcel in) {
        readFromParcel(in);
    }
}
