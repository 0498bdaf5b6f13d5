/*
 * Models a transition between two visual clips, holding copies of the clip before and after
 * (overlapIn and overlapOut) that are trimmed to overlap for the transition's length. Subclasses
 * supply setTransitionTime, onApply and a two-argument clone. When applyOutputRectangle runs, it
 * trims the overlap copies against the source clips found in the editor, calls onApply, and binds
 * the copies' native handles to slots 0 and 1. The resulting flag useOverlapDuration lets the
 * duration follow overlapIn until the output size changes.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;

public abstract class Transition extends MediaObject2 implements ITransition {
    /**
     * Set only by the two-argument constructor; when present, it takes precedence over any editor
     * lookup when resolving the incoming source clip.
     */
    public VisualM cachedOverlapIn;
    /**
     * True once onApply has succeeded; getDuration then reports overlapIn's duration instead of
     * m_nTransitionTime.
     */
    public boolean useOverlapDuration;
    public VisualM cachedOverlapOut;
    /**
     * Copy of the outgoing clip, created by createOverlapObjects or supplied through
     * setOverlapObjects; this object recycles it.
     */
    public VisualM overlapOut;
    public VisualM overlapIn;
    /**
     * Divided by 3 with integer division, giving a 5-unit margin and minimum length in
     * applyOverlapObjectsTime.
     */
    public static final int MIN_DURATION = 15;
    public int m_nTransitionTime = 0;

    public Transition() {

    }

    public Transition(Transition transition) {
        super(transition);
    }

    /**
     * @param srcA the object the transition starts from
     * @param srcB the object the transition ends on
     */
    public Transition(VisualM srcA, VisualM srcB) {
        cachedOverlapIn = srcA;
        cachedOverlapOut = srcB;
    }

    /**
     * Registers this transition as the end transition of {@code previous} and the start transition of {@code next}.
     *
     * @param previous Source video object
     * @param next     Source video object
     */
    public void setTransitionInputObjectsStatus(VisualM previous, VisualM next) {
        previous.setTransitionOut(this);
        next.setTransitionIn(this);
    }

    /**
     * Gets the overlap in object of this class.
     */
    public VisualM getOverlapIn() {
        return getOverlapIn(false);
    }

    /**
     * With check true, cachedOverlapIn wins; otherwise resolveOverlapIn is called without an
     * editor, which skips the id lookup and yields overlapIn itself, so both branches return
     * overlapIn when no cache is set.
     */
    public VisualM getOverlapIn(boolean check) {
        if (check) {
            if (cachedOverlapIn != null)
                return cachedOverlapIn;
            if (overlapIn != null) {
                return resolveOverlapIn(true, null);
            }
        }
        return overlapIn;
    }

    /**
     * Gets the overlap out object of this class.
     */
    public VisualM getOverlapOut() {
        return getOverlapOut(false);
    }

    public VisualM getOverlapOut(boolean check) {
        if (check) {
            if (cachedOverlapOut != null) {
                return cachedOverlapOut;
            }
            if (overlapOut != null)
                return resolveOverlapOut(true, null);
        }
        return overlapOut;
    }

    @Override
    public int getIntrinsicDuration() {
        // Matches getDuration; both fall back to m_nTransitionTime until applyOverlap succeeds or
        // when no overlapIn exists.
        if (overlapIn != null && useOverlapDuration) return overlapIn.getDuration();
        return m_nTransitionTime;
    }

    @Override
    public int getDuration() {
        if (overlapIn != null && useOverlapDuration) return overlapIn.getDuration();
        return m_nTransitionTime;
    }

    public abstract void setTransitionTime(int transitionTime);

    public void setOverlapObjects(VisualM overlapIn, VisualM overlapOut) {
        this.overlapIn = overlapIn;
        this.overlapOut = overlapOut;
    }

    public void createOverlapObjects(VisualM srcIn, VisualM srcOut) {
        createOverlapObjects(srcIn, srcOut, false);
    }

    /**
     * With copyAnimation true, the copies are blank ImageObjects; otherwise they are copies of the
     * sources using move animation. Each copy takes its source's id so resolveOverlapIn and
     * resolveOverlapOut can find the source in the editor.
     */
    public void createOverlapObjects(VisualM srcIn, VisualM srcOut, boolean copyAnimation) {
        if (copyAnimation) {
            overlapIn = new ImageObject();
        } else if (srcIn instanceof VideoObject) {
            overlapIn = new VideoObject((VideoObject) srcIn);
        } else {
            overlapIn = (VisualM) srcIn.clone();
        }
        overlapIn.setId(srcIn.getId());
        if (copyAnimation) {
            overlapOut = new ImageObject();
        } else if (srcOut instanceof VideoObject) {
            overlapOut = new VideoObject((VideoObject) srcOut);
        } else {
            overlapOut = (VisualM) srcOut.clone();
        }
        overlapOut.setId(srcOut.getId());
        if (!copyAnimation) {
            overlapIn.setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
            overlapOut.setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
        }
    }

    /**
     * Both ids become overlapIn's hash code (overlapOut's own without an overlapIn), which makes
     * isOverlapObjectsSameId true when both exist.
     */
    public void setOverlapObjectsSameId() {
        if (overlapIn != null)
            overlapIn.setId(overlapIn.hashCode());
        if (overlapOut != null)
            overlapOut.setId(overlapIn != null ? overlapIn.hashCode() : overlapOut.hashCode());
    }

    public boolean isOverlapObjectsSameId() {
        return null != overlapIn && null != overlapOut
                && overlapIn.getId() == overlapOut.getId();
    }

    /**
     * videoEditor must not be null, because it is queried directly for the sources' neighbouring
     * transitions.
     */
    public void applyOverlapObjectsTime(EnhanceVideoEditor videoEditor) {
        if (null != overlapIn) {
            VisualM source = resolveOverlapIn(true, videoEditor);
            Transition sourceTransition = (Transition) videoEditor.getMediaObjectById(source.getTransitionInId());
            int time = sourceTransition != null ? sourceTransition.getDuration() : 0;// 记录当前叠加时长.此叠加或是被叠加
            int end = overlapIn.getTimeEnd();
            // Keeps at least 5 units and leaves 5 plus the source's own incoming transition free.
            // Example: source duration 200, incoming transition 100, transition time 300: min(95,
            // 300) = 95, so overlapIn spans its last 95 units.
            int length = Math.max(MIN_DURATION / 3, Math.min(source.getDuration(true) - MIN_DURATION / 3 - time, m_nTransitionTime));
            overlapIn.setTimeRange(end - length, end);
        }
        if (null != overlapOut) {
            VisualM source = resolveOverlapOut(true, videoEditor);
            Transition sourceTransition = (Transition) videoEditor.getMediaObjectById(source.getTransitionOutId());
            int time = 0; //记录当前叠加时长.此叠加或是叠加者.
            if (sourceTransition != null) {
                time = sourceTransition.getDuration();
                // When both transitions plus the margin do not fit in the source, half the source
                // duration is reserved for the other transition instead.
                if (time + m_nTransitionTime + MIN_DURATION / 3 > source.getDuration()) {
                    time = source.getDuration(true) / 2;
                }
            }
            int start = overlapOut.getTimeStart();
            // Unlike the incoming side, the cap by m_nTransitionTime comes after the 5-unit floor,
            // so a transition time below 5 still wins here.
            int length = Math.max(MIN_DURATION / 3, source.getDuration(true) - MIN_DURATION / 3 - time);
            length = Math.min(length, m_nTransitionTime);
            overlapOut.setTimeRange(start, start + length);
        }
        //每段预留的时间,应当叠加
        if (null != overlapIn && null != overlapOut && overlapIn.getDuration() != overlapOut.getDuration()) {
            // The longer copy is trimmed to the shorter one's length. Example: 300 and 200 give
            // 200, so overlapIn keeps only its last 200 units and the two copies overlap exactly.
            int commonTime = Math.min(overlapIn.getDuration(), overlapOut.getDuration());
            if (overlapIn.getDuration() != commonTime) {
                int out = overlapIn.getTimeEnd();
                if (overlapIn instanceof VideoObject) {
                    // For a VideoObject the span is multiplied by getSpeed() before being applied
                    // to its time range.
                    out -= (int) (commonTime * ((VideoObject) overlapIn).getSpeed());
                } else
                    out -= commonTime;
                overlapIn.setTimeRange(out, overlapIn.getTimeEnd());
            }
            if (overlapOut.getDuration() != commonTime) {
                int out = overlapOut.getTimeStart();
                if (overlapOut instanceof VideoObject) {
                    out += (int) (commonTime * ((VideoObject) overlapOut).getSpeed());
                } else
                    out += commonTime;
                overlapOut.setTimeRange(overlapOut.getTimeStart(), out);
            }
        }
    }

    private boolean applyOverlap(EnhanceVideoEditor videoEditor) {
        applyOverlapObjectsTime(videoEditor);
        return onApply(videoEditor);
    }

    /**
     * Only the overlap copies are released; the cached source clips are not recycled here.
     */
    @Override
    public void recycle() {
        super.recycle();
        if (overlapIn != null) {
            overlapIn.recycle();
            overlapIn = null;
        }
        if (overlapOut != null) {
            overlapOut.recycle();
            overlapOut = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (overlapIn != null) {
            overlapIn.finalize();
            overlapIn = null;
        }
        if (overlapOut != null) {
            overlapOut.finalize();
            overlapOut = null;
        }
    }

    @Override
    public synchronized void applyOutputRectangle(int width, int height,
                                                  EnhanceVideoEditor videoEditor) {
        synchronized (this) {
            // A change from a nonzero previous width or height clears the flag, so the overlap
            // timing and onApply are recomputed for the new size.
            if (width != getWidth() && getWidth() != 0 || height != getHeight() && getHeight() != 0) {
                useOverlapDuration = false;
            }
            setWidth(width);
            setHeight(height);
            if (!useOverlapDuration)
                useOverlapDuration = applyOverlap(videoEditor);
            // Slot 0 always holds the incoming copy and slot 1 the outgoing copy, or 0 when
            // absent, so native code sees nulls cleared too.
            native_setArrayData(MO_ARRAY_INDEX_BIND_DATA, 0, overlapIn == null ? 0
                    : overlapIn.m_lNativeHandle);
            native_setArrayData(MO_ARRAY_INDEX_BIND_DATA, 1, overlapOut == null ? 0
                    : overlapOut.m_lNativeHandle);
        }
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Field order must mirror writeToParcel: flag byte, transition time, then a presence byte
        // before each overlap object.
        useOverlapDuration = source.readByte() == 1;
        m_nTransitionTime = source.readInt();
        if (source.readByte() == 1) {
            overlapIn = source.readParcelable(ImageObject.class.getClassLoader());
        }
        if (source.readByte() == 1) {
            overlapOut = source.readParcelable(ImageObject.class.getClassLoader());
        }
    }

    public abstract Transition clone(VisualM mediaObject, VisualM mediaObject2);

    public abstract boolean onApply(EnhanceVideoEditor videoEditor);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (useOverlapDuration ? 1 : 0));
        dest.writeInt(m_nTransitionTime);
        if (overlapIn != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(overlapIn, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (overlapOut != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(overlapOut, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return MO_TYPE_TRANSITION;
    }

    @Override
    public MediaObject2 clone() {
        // Always throws; subclasses are copied through clone(VisualM, VisualM) instead.
        throw new RuntimeException("Not support!");
    }

    /**
     * With valid true, prefers cachedOverlapOut, then the editor object whose id matches
     * overlapOut; it falls back to overlapOut when neither is found or no editor is given.
     */
    private VisualM resolveOverlapOut(boolean valid, EnhanceVideoEditor videoEditor) {
        if (valid) {
            if (cachedOverlapOut != null) {
                return cachedOverlapOut;
            }
            if (overlapOut != null && videoEditor != null) {
                VisualM objectById = (VisualM) videoEditor.getMediaObjectById(overlapOut.getId());
                if (objectById != null) {
                    return objectById;
                }
            }
        }
        return overlapOut;
    }

    private VisualM resolveOverlapIn(boolean valid, EnhanceVideoEditor videoEditor) {
        if (valid) {
            if (cachedOverlapIn != null) {
                return cachedOverlapIn;
            }
            if (overlapIn != null && videoEditor != null) {
                VisualM objectById = (VisualM) videoEditor.getMediaObjectById(overlapIn.getId());
                if (objectById != null) {
                    return objectById;
                }
            }
        }
        return overlapIn;
    }
}
