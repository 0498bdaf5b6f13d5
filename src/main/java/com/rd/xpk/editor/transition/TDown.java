/*
 * Slides the two overlaps vertically. The incoming overlap gets its resting rectangle and a copy
 * shifted down by the output height less its top. The outgoing overlap gets its start rectangle
 * and a copy shifted up by the same distance. onApply does all the placement; the constructor only
 * clamps the duration and creates the overlaps.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VisualM;

public class TDown extends Transition {

	public TDown(VisualM mediaObject1, VisualM mediaObject2) {
		this(mediaObject1, mediaObject2, 0);
	}

	public TDown(VisualM fromObjects, VisualM toObjects, int transition_time) {
		super(fromObjects, toObjects);
		setTransitionTime(transition_time);
		//create overlapIn overlapOut
		createOverlapObjects(fromObjects, toObjects);

		//set object register param
		setTransitionInputObjectsStatus(fromObjects, toObjects);
	}

	@Override
	public void setTransitionTime(int trans_time) {
		m_nTransitionTime = Math.max(trans_time, MIN_DURATION);
	}

	@Override
	public boolean onApply(EnhanceVideoEditor xpkeditor) {
		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		VisualM in = getOverlapIn(true);
		Rect to = in.getShowRectangleEnd();
		// The rectangle falls back from end to start, then to the full frame.
		if(to.isEmpty()) {
			to = in.getShowRectangleStart();
			if(to.isEmpty()) {
				to.set(0, 0, getWidth(), getHeight());
			}
		}

		int top = to.top;
		Rect from = new Rect(to);
		// For a full-frame rectangle at height 720, the copy spans y 720 to 1440, just below the
		// frame.
		from.offset(0, getHeight() - top);
		getOverlapIn().setShowRectangle(to, from, getWidth(), getHeight());

		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		to = getOverlapOut(true).getShowRectangleStart();
		if(to.isEmpty()) {
			from = new Rect(0, 0, getWidth(), getHeight());
			to = new Rect(from);
		} else {
			from = new Rect(to);
		}
		// start above the visible area
		to.offset(0, -getHeight() + top);
		getOverlapOut().setShowRectangle(to, from, getWidth(), getHeight());
		return true;
	}

	public static final Parcelable.Creator<TDown> CREATOR =	new Parcelable.Creator<TDown>() {
		public TDown createFromParcel(Parcel parcel) {
			TDown transition = new TDown();
			transition.readFromParcel(parcel);
			return transition;
		}

		public TDown[] newArray(int size) {
			return new TDown[size];
		}
	};

	private TDown() {
		super();
	}

	@Override
	public Transition clone(VisualM fromObjects, VisualM toObjects) {
		return new TDown(fromObjects,toObjects,m_nTransitionTime);
	}
}
