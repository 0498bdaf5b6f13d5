/*
 * Collects timed title entries for a theme and turns them into one renderable group. Callers fill
 * TitleInfo objects with text, box, timing and optional AnimationPair lists, then add them through
 * addTitle, which also keeps beginTime at the earliest start. toMGroup walks the titles in
 * insertion order and makes one SEO per title. It sorts each title's animations into fade-in-out,
 * move or none to decide which show and clip rectangles to set. AnimationParam turns an
 * animation's stored centre position into a Rect for those calls.
 */
package com.rd.vecore.models.theme;

import android.graphics.Rect;

import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

public class ThemeTitlesInfo {
    /**
     * Earliest startTime among the added titles; only addTitle updates it, and it stays 0 until
     * the first add.
     */
    public int beginTime;

    public int duration;
    public int repeat = 1;

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Created lazily by titles(), so it can stay null until addTitle or toMGroup is called.
     */
    public ArrayList<TitleInfo> titles;

    public void addTitle(TitleInfo titleInfo) {
        // The first title sets beginTime outright rather than taking a min against the initial 0;
        // e.g. adding starts 500 then 200 gives 500, then 200.
        beginTime = titles().isEmpty() ? titleInfo.startTime : Math.min(this.beginTime, titleInfo.startTime);
        titles().add(titleInfo);
    }

    /**
     * Creates the list on first use, so addTitle and toMGroup work on a fresh instance.
     */
    private List<TitleInfo> titles() {
        if (titles == null) {
            titles = new ArrayList<TitleInfo>();
        }
        return titles;
    }

    public static class TitleInfo {

        public int startTime;
        public int duration;

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int order;

        public int getOrder() {
            return order;
        }

        public String label;

        public void setLabelAndOrder(String label, int order) {
            this.label = label;
            this.order = order;
        }

        public int x, y, width, height;

        public void setRect(int x, int y, int width, int height,
                            boolean isCenter) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;

            // The given x,y is the centre: x=100 and width=41 give x=100-20=80, because of integer
            // division.
            if (isCenter) {
                this.x -= this.width / 2;
                this.y -= this.height / 2;
            }
        }

        public int getX() {
            return x;
        }

        public int getTop() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public List<AnimationPair> animations;

        public List<AnimationPair> getAnimations() {
            return animations;
        }

        public void setAnimations(List<AnimationPair> animations) {
            this.animations = animations;
        }

        /**
         * The middle pair's alpha is never checked, and since matches() compares only position and
         * size, alpha can still change inside a pair.
         */
        public boolean isFadeInOut() {
            if (getAnimations() == null || getAnimations().size() < 3) {
                return false;
            }
            // exactly three animations at one position: alpha 0->1 first, 1->0 last
            boolean fadeInOut = getAnimations().size() == 3;
            if (fadeInOut) {
                fadeInOut = getAnimations().get(0).matches()
                        && getAnimations().get(1).matches()
                        && getAnimations().get(2).matches();
            }

            // Only the starts are compared here; together with matches() this puts all six boxes
            // in one place.
            fadeInOut = fadeInOut
                    && (getAnimations().get(0).getStart()
                    .sameAs(getAnimations().get(1).getStart()) && getAnimations()
                    .get(0).getStart()
                    .sameAs(getAnimations().get(2).getStart()));

            fadeInOut = fadeInOut
                    && (getAnimations().get(0).getStart().alpha == 0
                    && getAnimations().get(0).getEnd().alpha == 1
                    && getAnimations().get(2).getStart().alpha == 1 && getAnimations()
                    .get(2).getEnd().alpha == 0);

            return fadeInOut;
        }

        public boolean isMoveAnimation() {
            if (getAnimations() == null || getAnimations().size() < 1) {
                return false;
            }
            // A move means the first pair's start and end boxes differ; later pairs are ignored.
            return !getAnimations().get(0).matches();
        }

        @Override
        public String toString() {
            return String.format(
                    "TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s",
                    title, label, order, x, y, width, height, getAnimations());
        }

    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + beginTime + ", duration="
                + duration + "]";
    }

    /**
     * Returns an MGroup even when there are no titles, holding an empty list.
     */
    public MediaObject2 toMGroup() {

        ArrayList<VisualM> seos = new ArrayList<VisualM>();
        for (TitleInfo titleInfo : titles()) {

            // Only the text and box size go into the SEO here; the title's own x,y are not passed
            // to it in this method.
            SEO tm = new SEO(titleInfo.getText(), titleInfo.getWidth(),
                    titleInfo.getHeight());
            tm.setIntrinsicDuration(titleInfo.duration);
            tm.setBlendOneMode(true);
            if (titleInfo.getAnimations() != null) {
                if (titleInfo.isFadeInOut()) {
                    // Fade-in length comes from the first pair and fade-out length from the third;
                    // the middle pair's duration is unused.
                    tm.setFadeInOut(titleInfo.getAnimations().get(0)
                                    .getDuration(),
                            titleInfo.getAnimations().get(2).getDuration());

                    // Start and end boxes are equal for a fade, so the same centre-based rectangle
                    // is given twice, each from its own AnimationParam.
                    tm.setShowRectangle(
                            titleInfo.getAnimations().get(0).getStart()
                                    .getRect(true),
                            titleInfo.getAnimations().get(0).getEnd()
                                    .getRect(true), titleInfo.getWidth(),
                            titleInfo.getHeight());

                    tm.setClipRectangle(
                            new Rect(0, 0, titleInfo.getWidth(), titleInfo
                                    .getHeight()), null);

                } else if (titleInfo.isMoveAnimation()) {
                    // Reached only when the fade test fails and the first pair moves; its start
                    // and end boxes become the endpoints of the show rectangle.
                    tm.setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
                    tm.setShowRectangle(
                            titleInfo.getAnimations().get(0).getStart()
                                    .getRect(true),
                            titleInfo.getAnimations().get(0).getEnd()
                                    .getRect(true), titleInfo.getWidth(),
                            titleInfo.getHeight());

                    tm.setClipRectangle(
                            new Rect(0, 0, titleInfo.getWidth(), titleInfo
                                    .getHeight()), null);
                }
            }
            // The end is start plus duration, e.g. 1000 and 2500 give 1000 to 3500; each title's
            // own timing is used, not beginTime.
            tm.setTimelineRange(titleInfo.startTime, titleInfo.startTime
                    + titleInfo.duration);
            seos.add(tm);
        }
        return new MGroup(seos);
    }

    public static class AnimationPair {
        public int beginTime;
        public int duration;
        public AnimationParam start;
        public AnimationParam end;

        @Override
        public String toString() {
            return String.format(
                    "AnimationsInfo [b:%d,d:%d],start:%s,end:%s", beginTime,
                    duration, start, end);
        }

        /**
         * True when start and end share position and size; both must be non-null.
         */
        public boolean matches() {
            return start.sameAs(end);
        }

        public void setBeginTime(int beginTime) {
            this.beginTime = beginTime;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public AnimationParam getStart() {
            return start;
        }

        public void setStart(AnimationParam start) {
            this.start = start;
        }

        public AnimationParam getEnd() {
            return end;
        }

        public void setEnd(AnimationParam end) {
            this.end = end;
        }

        /**
         * Overwrites only the size, on whichever endpoints exist; positions are kept.
         */
        public void setSize(int width, int height) {
            if (getStart() != null) {
                getStart().width = width;
                getStart().height = height;

            }
            if (getEnd() != null) {
                getEnd().width = width;
                getEnd().height = height;
            }
        }

    }

    public static class AnimationParam {
        /**
         * x and y are read as the centre by getRect(true); isFadeInOut compares alpha against 0
         * and 1.
         */
        public int x, y, width, height, alpha, scale;
        public int pivotX, pivotY;

        @Override
        public String toString() {
            return String.format(
                    "AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", x, y, width,
                    height, alpha, scale);
        }

        /**
         * Ignores alpha, scale and pivot, so two params that differ only in alpha count as the
         * same.
         */
        public boolean sameAs(AnimationParam other) {
            return x == other.x && y == other.y && width == other.width
                    && height == other.height;
        }

        /**
         * Reused by getRect: each call refills and returns this same object, so an earlier result
         * changes after a later call.
         */
        public Rect rect = new Rect();

        public Rect getRect(boolean isCenter) {
            fillRect(isCenter, rect);
            return rect;
        }

        public void fillRect(boolean isCenter, Rect rect) {
            if (isCenter) {
                // Starts from the centred box, e.g. x=100 and width=40 give left 80.
                rect.left = x - width / 2;
                rect.top = y - height / 2;
                // prefer the pivot-based position when it stays within the minimum bounds
                int left = x - pivotX / 2;
                int top = y - pivotY / 2;
                // E.g. pivotX=60 gives left 100-30=70, which is used when 70 is at least
                // TitleBounds.minLeft; otherwise left stays 80. Top is handled the same way,
                // separately.
                if (top >= TitleBounds.minTop) {
                    rect.top = top;
                }
                if (left >= TitleBounds.minLeft) {
                    rect.left = left;
                }
                // Right and bottom follow whichever left and top were chosen, so width and height
                // are kept.
                rect.right = rect.left + width;
                rect.bottom = rect.top + height;
            } else {
                // Without centring, x,y is the top-left corner.
                rect.set(x, y, x + width, y + height);
            }
        }
    }

}
