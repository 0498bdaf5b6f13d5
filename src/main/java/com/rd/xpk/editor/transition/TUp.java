/*
 * Builds a vertical slide: the in object moves up and the out object rises from below into its own
 * area. The constructor clamps the duration and prepares the overlap objects. onApply picks each
 * object's start and end show rectangle, falling back to the full frame when one is empty, and
 * gives both a move animation. Both objects move the same distance: the frame height less the in
 * object's top edge.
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
 * 从屏幕外进入，从屏幕外退出
 * 
 */
public class TUp extends Transition {
	
	public static final Parcelable.Creator<TUp> CREATOR 
			= new Parcelable.Creator<TUp>() {

		@Override
		public TUp createFromParcel(Parcel in) {
			final TUp m = new TUp();
			m.readFromParcel(in);
			return m;
		}

		@Override
		public TUp[] newArray(int size) {
			return new TUp[size];
		}
	};
	
	public TUp(VisualM in, VisualM out) {
		this(in, out, 0);
	}
	
	public TUp(VisualM in, VisualM out, int nTransitionTime) {
		super(in, out);
		
		setTransitionTime(nTransitionTime);
		
		// 创建转场输入输出对象
		createOverlapObjects(in, out);
		
		// 设置转场输入对象的状态
		setTransitionInputObjectsStatus(in, out);
	
	}
	
	private TUp() {}

	@Override
	public void setTransitionTime(int nTime) {
		m_nTransitionTime = Math.max(nTime, MIN_DURATION);
	}

	@Override
	public boolean onApply(EnhanceVideoEditor editor) {
		
		// input object
		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		
		final VisualM outputObjectIn = getOverlapIn(true);
		// The order is end rectangle, then start rectangle, then full frame. The fallback is
		// nested, so it applies only when both are empty.
		Rect rtInStart = outputObjectIn.getShowRectangleEnd();
		if (rtInStart.isEmpty()) {
			rtInStart = outputObjectIn.getShowRectangleStart();
			if (rtInStart.isEmpty()) {
				rtInStart.set(0, 0, getWidth(), getHeight());
			}
		}
		
		// This is read after the fallback, so it is 0 when the full frame is used.
		int top = rtInStart.top;
		
		final Rect rtInEnd = new Rect(rtInStart);
		// Example: a height of 720 and a top of 40 give an end 680 pixels above the start.
		rtInEnd.offset(0, -getHeight() + top);
		getOverlapIn().setShowRectangle(rtInStart, rtInEnd);
		
		// output object
		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		
		final VisualM outputObjectOut = getOverlapOut(true);
		Rect rtOutStart = outputObjectOut.getShowRectangleStart();
		Rect rtOutEnd = null;
		
		if (rtOutStart.isEmpty()) {
			rtOutEnd = new Rect(0, 0, getWidth(), getHeight());
			// In the empty case, both rectangles are new full-frame Rects.
			rtOutStart = new Rect(rtOutEnd);
		} else {
			// The end is copied before the start is shifted, so only the start moves.
			rtOutEnd = new Rect(rtOutStart);
		}
		
		// The start is pushed down by the same distance the in object rises, for example 680 for a
		// height of 720 and a top of 40.
		rtOutStart.offset(0, getHeight() - top);
		getOverlapOut().setShowRectangle(rtOutStart, rtOutEnd);
		
		return true;
	}

	@Override
	public Transition clone(VisualM newIn,VisualM newOut) {
		// Only the duration carries over to the new pair.
		return new TUp(newIn, newOut, m_nTransitionTime);
	}

}
