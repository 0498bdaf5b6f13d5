package com.rd.vecore.models.aefragment;

import android.graphics.RectF;

import com.rd.vecore.models.AEFragmentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An image of the fragment and the ranges in which it shows.
 */
public class AEFragmentEntry {
    public final String name;
    public final String refId;
    /**
     * The fragment's duration in seconds.
     */
    public final float duration;
    public RectF rect;
    public final List<AEFragmentInfo.TimeLine> timeLines = new ArrayList<>();

    public AEFragmentEntry(String name, String refId, float duration) {
        this.name = name;
        this.refId = refId;
        this.duration = duration;
    }

    public String getRefId() {
        return refId;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public List<AEFragmentInfo.TimeLine> getTimeLine() {
        return timeLines;
    }

    public void addTimeLine(TimeLineEntry timeLine) {
        timeLines.add(timeLine);
    }

    /**
     * Start and end as shares of the fragment's duration, which is in seconds.
     */
    public static class TimeLineEntry implements AEFragmentInfo.TimeLine {
        public final float start;
        public final float end;
        public final float duration;

        public TimeLineEntry(float start, float end, float duration) {
            this.start = start;
            this.end = end;
            this.duration = duration;
        }

        public float getStart() {
            return start;
        }

        public float getEnd() {
            return end;
        }
    }
}
