/*
 * Groups visual media objects into one composite object whose children are laid out back to back
 * on a timeline. Children are kept in two synchronized structures: an ordered list for layout and
 * a sparse map keyed by id for duplicate checks and removal. Every add, remove, clear or parcel
 * read rebuilds the native child array at slot 7 and the group's intrinsic duration through
 * relayoutChildren. Output sizing, filter type and display aspect ratio fall back to or are
 * forwarded to the children.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MGroup extends VisualM {
    /**
     * Order here is the order relayoutChildren places unscheduled children on the timeline and
     * writes them to the native array.
     */
    public ArrayList<VisualM> children = new ArrayList<>();
    /**
     * Mirrors children keyed by getId(); addChild rejects a child whose id is already a key, so
     * two children never share an id.
     */
    public SparseArray<VisualM> childrenById = new SparseArray<>();
    /**
     * Used by getDisAspectRatio only when it is greater than zero and neither the group nor a
     * single child supplies a ratio.
     */
    public float disAspectRatio = 0f;

    /**
     * Unlike the List constructor, this one also sets the layout mode to MEDIA_LAYOUT_MODE_NONE
     * after adding the children.
     */
    public MGroup(VisualM... mediaObjects) {
        ArrayList<VisualM> list = new ArrayList<>(mediaObjects.length);
        Collections.addAll(list, mediaObjects);
        addChildren(list);
        this.setLayoutMode(MEDIA_LAYOUT_MODE_NONE);
    }

    public MGroup(List<VisualM> visualMList) {
        addChildren(visualMList);
    }

    /**
     * Children are added without a relayout, followed by one relayout at the end, so n children
     * are laid out once rather than n times. The repeat flag is enabled even when the list is null
     * or empty.
     */
    private void addChildren(List<VisualM> visualMList) {
        if (null != visualMList) {
            for (int i = 0; i < visualMList.size(); i++) {
                addChild(visualMList.get(i), false);
            }
            relayoutChildren();
        }
        enableRepeat(true);
    }

    /**
     * Each child is cloned rather than shared, because addChild refuses a child that already has a
     * parent group, and the originals still belong to copy.
     */
    public MGroup(MGroup copy) {
        super(copy);
        for (int i = 0; i < copy.children.size(); i++) {
            VisualM child = copy.children.get(i);
            VisualM newChild = (VisualM) child.clone();
            addChild(newChild, false);
        }
        relayoutChildren();
    }

    /**
     * Used only by CREATOR; readFromParcel rebuilds the children and their layout.
     */
    private MGroup(Parcel source) {
        readFromParcel(source);
    }

    public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {
        @Override
        public MGroup createFromParcel(Parcel source) {
            return new MGroup(source);
        }

        @Override
        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };

    @Override
    public void recycle() {
        clear();
        super.recycle();
    }

    /**
     * Besides returning the type, this overwrites the id with hashCode() on every call.
     */
    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return MO_TYPE_GROUP;
    }

    @Override
    public boolean setTimelineRange(int from, int to) {
        return super.setTimelineRange(from, to);
    }

    public boolean addChild(VisualM child) {
        return addChild(child, true);
    }

    /**
     * Returns false, and changes nothing, when the child is null, its id is already present, or it
     * already belongs to a group. Passing false for needRelayoutAllChild leaves the timeline and
     * native array stale until relayoutChildren runs.
     */
    public boolean addChild(VisualM child, boolean needRelayoutAllChild) {
        boolean ret = false;
        if (child != null && childrenById.get(child.getId()) == null && child.getParentGroup() == null) {
            children.add(child);
            childrenById.put(child.getId(), child);
            child.setParentGroup(this);
            if (needRelayoutAllChild)
                relayoutChildren();
            ret = true;
        }
        return ret;
    }

    /**
     * Lookup is by id, so media need not be the stored instance, only share its id; media must not
     * be null. The match is detached from this group, so it can later be added to another.
     */
    public boolean removeChild(VisualM media) {
        boolean ret = false;
        VisualM child = childrenById.get(media.getId());
        if (child != null) {
            childrenById.remove(media.getId());
            children.remove(child);
            child.setParentGroup(null);
            relayoutChildren();
            ret = true;
        }
        return ret;
    }

    /**
     * Clears native slot 7 and refills it in list order while assigning timeline ranges. Example:
     * two unscheduled children of 1000 and 2000 get 0–1000 and 1000–3000, giving an intrinsic
     * duration of 3000.
     */
    private void relayoutChildren() {
        native_removeArrayData(7);
        int time = 0;
        for (MediaObject2 mediaObject : children) {
            // A child with any nonzero bound keeps its range and only pushes the running time
            // forward to its end; time never moves backward, so an unscheduled child after it
            // starts at the latest end seen so far.
            if (mediaObject.getTimelineFrom() > 0 || mediaObject.getTimelineTo() > 0) {
                time = Math.max(time, mediaObject.getTimelineTo());
            } else {
                mediaObject.setTimelineRange(time, time + mediaObject.getDuration());
                time += mediaObject.getDuration();
            }
            native_setArrayData(7, -1, mediaObject.m_lNativeHandle);
        }
        // The group's length is the end of the latest child, not the sum of durations when ranges
        // overlap or leave gaps.
        setIntrinsicDuration(time);
    }

    /**
     * Detaches each child from the group, empties both structures, and resets the duration and the
     * native array to match an empty group.
     */
    public void clear() {
        for (VisualM child : children) {
            child.setParentGroup(null);
        }
        children.clear();
        for (int i = 0; i < childrenById.size(); i++) {
            VisualM child = childrenById.valueAt(i);
            child.setParentGroup(null);
        }
        childrenById.clear();
        setIntrinsicDuration(0);
        native_removeArrayData(7);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,gray apng path:%s,childCount(%d)", super.toString(), getGrayOrAPNGMediaFilePath(), getChildCount());
    }

    public MediaObject2 getChildAt(int index) {
        if (index < 0 || index >= getChildCount()) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + getChildCount());
        }
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Children are sized first; a group with no intrinsic width or height then takes the full
     * output size before the base class applies it.
     */
    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor videoEditor) {
        for (VisualM visualM : children) {
            visualM.applyOutputRectangle(width, height, videoEditor);
        }

        if (getIntrinsicWidth() == 0 || getIntrinsicHeight() == 0) {
            setWidth(width);
            setHeight(height);
        }
        super.applyOutputRectangle(width, height, videoEditor);
    }

    @Override
    public void setFilterType(int filterType) {
        // Only a top-level group forwards the filter to its children; a nested group ignores the
        // call and does not set a filter on itself either.
        if (getParentGroup() == null) {
            for (VisualM visualM : children) {
                visualM.setFilterType(filterType);
            }
        }
    }

    @Override
    public void setShowRectangle(Rect dest, Rect source) {
        super.setShowRectangle(dest, source);
    }

    @Override
    public void setClipRectangle(Rect dest, Rect source) {
        super.setClipRectangle(dest, source);
    }

    /**
     * Sets the aspect ratio used when it cannot be taken from the group itself or its single child.
     *
     * @param disAspectRatio aspect ratio
     */
    public void setDisAspectRatio(float disAspectRatio) {
        this.disAspectRatio = disAspectRatio;
    }

    /**
     * Falls back in order: the base class value, a sole child's ratio, the stored disAspectRatio,
     * then a ratio computed by EnhanceVideoEditor.getMediaObjectOutSize over a copy of the
     * children. Float.compare with NaN returns 0 only when the value is NaN.
     */
    @Override
    public float getDisAspectRatio(float dar) {
        float disAspectRatio = super.getDisAspectRatio(dar);
        if (disAspectRatio == 0 || Float.compare(disAspectRatio, Float.NaN) == 0) {
            if (children.size() == 1)
                disAspectRatio = children.get(0).getDisAspectRatio(dar);
            else
                disAspectRatio = this.disAspectRatio > 0 ? this.disAspectRatio : EnhanceVideoEditor.getMediaObjectOutSize(new ArrayList<>(children), null, dar, 640, false, false);
        }
        return disAspectRatio;
    }

    /**
     * Returns this so calls can be chained; the constructors built from child lists enable it by
     * default.
     */
    public MGroup enableRepeat(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_REPEAT);
        } else {
            removeFlag(EP_FLAG_REPEAT);
        }
        return this;
    }

    public boolean repeatEnabled() {
        return existsFlag(EP_FLAG_REPEAT);
    }

    public void enableMergeMediaLoad(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_MERGE_MEDIA_LOAD);
        } else {
            removeFlag(EP_FLAG_MERGE_MEDIA_LOAD);
        }
    }

    public boolean mergeMediaLoadEnabled() {
        return existsFlag(EP_FLAG_MERGE_MEDIA_LOAD);
    }

    public void enableNoneDefaultOutput(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_NONE_DEFAULT_OUTPUT);
        } else {
            removeFlag(EP_FLAG_NONE_DEFAULT_OUTPUT);
        }
    }

    public boolean noneDefaultOutputEnabled() {
        return existsFlag(EP_FLAG_NONE_DEFAULT_OUTPUT);
    }

    public void enableDelayedLoad(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_DELAYED_LOAD);
        } else {
            removeFlag(EP_FLAG_DELAYED_LOAD);
        }
    }

    public boolean delayedLoadEnabled() {
        return existsFlag(EP_FLAG_DELAYED_LOAD);
    }


    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // The MGroup class loader lets the bundle rebuild the child objects stored in it.
        Bundle readBundle = new Bundle(MGroup.class.getClassLoader());
        readBundle.readFromParcel(source);
        ArrayList<VisualM> childs = readBundle.getParcelableArrayList("child");
        // Existing children are detached before the parceled ones are added, so reading into a
        // used group does not mix old and new children.
        this.clear();
        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                addChild(childs.get(i), false);
            }
            relayoutChildren();
        }
        readBundle.clear();
        // Must be read last because writeToParcel writes the float after the bundle.
        disAspectRatio = source.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("child", children);
        bundle.writeToParcel(dest, flags);
        bundle.clear();
        dest.writeFloat(disAspectRatio);
    }

    @Override
    public MediaObject2 clone() {
        return new MGroup(this);
    }
}
