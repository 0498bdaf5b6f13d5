/*
 * Builds a horizontal slide. The in object moves right by one frame width, while the out object
 * starts one frame width to the left of its own area and moves into it. Construction clamps the
 * duration and then prepares the overlap objects. onApply computes start and end show rectangles
 * for both objects and gives each a move animation. When an object is in expanding layout, has no
 * clip and covers the whole frame, it first gets a clip rectangle. For the in object, the
 * resulting overhang is added to both slides.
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
 * 向右平移的转场
 * 
 */
public class TRight extends Transition {
	
	public static final Parcelable.Creator<TRight> CREATOR 
			= new Parcelable.Creator<TRight>() {

		@Override
		public TRight createFromParcel(Parcel in) {
			final TRight m = new TRight();
			m.readFromParcel(in);
			return m;
		}

		@Override
		public TRight[] newArray(int size) {
			return new TRight[size];
		}
	};
	
	public TRight(VisualM in, VisualM out) {
		this(in, out, 0);
	}
	
	public TRight(VisualM in, VisualM out, int nTransitionTime) {
		super(in, out);
		
		setTransitionTime(nTransitionTime);
		
		// 创建转场输入输出对象
		createOverlapObjects(in, out);
		
		// 设置转场输入对象的状态
		setTransitionInputObjectsStatus(in, out);
	
	}
	
	private TRight() {}

	@Override
	public void setTransitionTime(int nTime) {
		m_nTransitionTime = Math.max(nTime, MIN_DURATION);
	}

	@Override
	public boolean onApply(EnhanceVideoEditor editor) {
		// This extra horizontal distance is added to both slides. It stays 0 unless the in object
		// is re-clipped below.
		int offsetClip = 0; // 如果设置了裁剪，则先调整裁剪区域；
		
		final VisualM outputObjectIn = getOverlapIn(true);
		
		// The in object starts from its end rectangle, or from its start rectangle if the end is
		// empty.
		Rect rtInStart = outputObjectIn.getShowRectangleEnd();
		final Rect rtInClip = new Rect();
		if (rtInStart.isEmpty()) {
			rtInStart = outputObjectIn.getShowRectangleStart();
		}
		
		// 布局模式2：扩展裁剪
		if (MEDIA_LAYOUT_MODE_EXPANDING == outputObjectIn.getLayoutMode() 
				&& outputObjectIn.getClipRectangleStart().isEmpty()
				&& rtInStart.contains(new Rect(0, 0, getWidth(), getHeight()))) {
			
			
			// This branch runs only when the shown area covers the whole frame, so the picture
			// overhangs it.
			final int w = outputObjectIn.getWidth();
			final int h = outputObjectIn.getHeight();
			
			// rtInStart is reused: after this call it is applied as both the start and the end
			// clip rectangle.
			MediaObject2.getClipSrcRect(w, h, getWidth(), getHeight(), rtInStart);
			// 只改变裁剪区域，再通过applyOutputRectangle重新计算显示区域
			getOverlapIn().setClipRectangle(rtInStart, rtInStart);
			
			// This must run before the next read, because the show rectangle read back below is
			// the one recomputed from the new clip.
			getOverlapIn().applyOutputRectangle(getWidth(), getHeight(), editor);
			
			// 指向新的对象信息
			rtInStart = getOverlapIn().getShowRectangleEnd();
			
			// Example: a left edge of -120 with width 1280 moves the in object 1400 to the right
			// and starts the out object 1400 to the left.
			offsetClip = Math.abs(rtInStart.left);
		}
		
		
		if (rtInStart.isEmpty()) {
			rtInStart.set(0, 0, getWidth(), getHeight());
		}
		
		{ // apply showRectangle to input object;
			final Rect rtInEnd = new Rect(rtInStart);
			// The end is the start moved right by the frame width plus offsetClip, so the object
			// finishes past the right edge.
			rtInEnd.offset(getWidth() + offsetClip, 0);
			getOverlapIn().setShowRectangle(rtInStart, rtInEnd, 
					getWidth(), getHeight());
		}
		
		// apply animation type to animation object;        
		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		
		final VisualM outputObjectOut = getOverlapOut(true);
		// The out object ends where it was first shown; only its start is shifted.
		Rect rtOutStart = outputObjectOut.getShowRectangleStart();
		
		if (MEDIA_LAYOUT_MODE_EXPANDING == outputObjectOut.getLayoutMode()
				&& outputObjectOut.getClipRectangleStart().isEmpty()
				&& rtOutStart.contains(new Rect(0, 0, getWidth(), getHeight()))) {
			// This is the same expanding-layout case as for the in object, but here only the clip
			// is set and no offset is recorded.
			final int w = outputObjectOut.getWidth();
			final int h = outputObjectOut.getHeight();
			
			MediaObject2.getClipSrcRect(w, h, getWidth(), getHeight(), rtOutStart);
			getOverlapOut().setClipRectangle(rtOutStart, rtOutStart);
			
			// 清空rtOutStart，开始区域默认为（0,0,width,height)
			rtOutStart.setEmpty();
		}
		
		Rect rtOutEnd = null;
		if (rtOutStart.isEmpty()) {
			rtOutEnd = new Rect(0, 0, getWidth(), getHeight());
			rtOutStart.set(rtOutEnd);
		} else {
			// The end is copied before the start is shifted, so the offsets below move only the
			// start.
			rtOutEnd = new Rect(rtOutStart);
		}
		
		// apply rectangle to output object;
		rtOutStart.offset(-getWidth(), 0);
		// The start lies one frame width plus offsetClip left of the end, matching the distance
		// the in object travels.
		rtOutStart.offset(-offsetClip, 0);
		getOverlapOut().setShowRectangle(rtOutStart, rtOutEnd, 
				getWidth(), getHeight());

		// apply animation type to animation object;
		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		
		return true;
	}

	@Override
	public Transition clone(VisualM newIn,VisualM newOut) {
		// The new pair is rebuilt by the constructor with the same duration.
		return new TRight(newIn, newOut, m_nTransitionTime);
	}

}
