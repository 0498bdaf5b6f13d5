/*
 * Builds a crossfade between two visual media objects. The constructor clamps the duration and
 * prepares the overlap objects. onApply then gives each overlap object a move animation, a fixed
 * show rectangle and fade settings spanning its whole duration, set in opposite order for the two
 * objects. An empty rectangle falls back to the full frame. CREATOR rebuilds instances from a
 * Parcel, and clone copies only the duration onto a new pair.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VisualM;

/**
 * 淡入淡出
 *
 */
public class TOverlap extends Transition {

	/**
	 * The public constructor's steps are not rerun here; the state comes from readFromParcel
	 * alone.
	 */
	public static final Parcelable.Creator<TOverlap> CREATOR 
			= new Parcelable.Creator<TOverlap>() {

		@Override
		public TOverlap createFromParcel(Parcel in) {
			final TOverlap m = new TOverlap();
			m.readFromParcel(in);
			return m;
		}

		@Override
		public TOverlap[] newArray(int size) {
			return new TOverlap[size];
		}
	};
	
	/**
	 * @param in      InputObject，淡入
	 * @param out     OutputObject，淡出
	 */
	public TOverlap(VisualM in, VisualM out) {
		// A time of 0 ends up as MIN_DURATION through setTransitionTime.
		this(in, out, 0);
	}
	
	public TOverlap(VisualM in, VisualM out, int nTransitionTime) {
		super(in, out);
		
		setTransitionTime(nTransitionTime);
		
		// 创建转场输入输出对象
		createOverlapObjects(in, out);
		
		// 设置转场输入对象的状态
		setTransitionInputObjectsStatus(in, out);
	
	}
	
	private TOverlap() {}

	@Override
	public void setTransitionTime(int nTime) {
		// For example, 0 or a negative time becomes MIN_DURATION, while a larger value is kept.
		m_nTransitionTime = Math.max(nTime, MIN_DURATION);
	}

	@Override
	public boolean onApply(EnhanceVideoEditor editor) {
		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		// The in object starts where the source was last shown: its end rectangle, or its start
		// rectangle if the end is empty.
		Rect rect = getOverlapIn(true).getShowRectangleEnd();
		if (rect.isEmpty()) {
			rect = getOverlapIn(true).getShowRectangleStart();
		}
		
		if (rect.isEmpty()) {
			 // With both rectangles empty, the whole frame from 0,0 to getWidth() x getHeight() is
			 // used.
			 rect.set(0, 0, getWidth(), getHeight());
		}
		
		{ // apply showRectangle to input object;
			getOverlapIn().setFadeInOut(0, getOverlapIn().getDuration());
			getOverlapIn().setShowRectangle(rect, null, getWidth(), getHeight());
		}
		
		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		// The out object uses its start rectangle, with the same full-frame fallback.
		Rect rtOut = getOverlapOut(true).getShowRectangleStart();
		if (rtOut.isEmpty()) {
			rtOut.set(0, 0, getWidth(), getHeight());
		}
		getOverlapOut().setShowRectangle(rtOut, null, getWidth(), getHeight());
		getOverlapOut().setFadeInOut(getOverlapOut().getDuration(), 0);
		
		return true;
	}

	@Override
	public Transition clone(VisualM newIn,VisualM newOut) {
		// The new pair is set up by the constructor as for a fresh transition.
		return new TOverlap(newIn, newOut, m_nTransitionTime);
	}

}
