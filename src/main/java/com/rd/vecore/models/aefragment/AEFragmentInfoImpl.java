/*
 * Pairs a loaded animation Composition with the fragment's image entries and their bounds; entries
 * and bounds stay null until setEntries stores both together.
 */
package com.rd.vecore.models.aefragment;

import android.graphics.Rect;

import com.rd.anim.Composition;
import com.rd.vecore.models.AEFragmentInfo;

import java.util.List;

public class AEFragmentInfoImpl implements AEFragmentInfo {
    public final Composition composition;
    public List<AEFragmentEntry> entries;
    public Rect bounds;

    public AEFragmentInfoImpl(Composition composition) {
        this.composition = composition;
    }

    public void setEntries(List<AEFragmentEntry> entries, Rect bounds) {
        this.entries = entries;
        this.bounds = bounds;
    }
}
