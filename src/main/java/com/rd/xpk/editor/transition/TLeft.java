/*
 * Slides both overlaps horizontally by one output width: the incoming overlap is paired with a
 * copy of its rectangle shifted left, and the outgoing one with a copy shifted right. An overlap
 * can use the expanding layout, have no clip of its own and cover the whole frame. In that case a
 * clip rectangle is set first, and on the incoming side the overshoot of the recomputed left edge
 * becomes an extra offset. That offset is added to both moves.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VisualM;

public class TLeft extends Transition {
	public TLeft(VisualM fromObjects,VisualM toObjects) {
		this(fromObjects,toObjects,0);
	}

	public TLeft(VisualM fromObjects, VisualM toObjects, int transition_time) {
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
		VisualM obj = getOverlapIn(true);
		int w = getWidth();
		int h = getHeight();

		Rect to = obj.getShowRectangleEnd();
		if(to.isEmpty()) {
			to = obj.getShowRectangleStart();
		}
		// special size/tile for this obj
		int offset = 0;
		// Only expanding-layout objects that cover the frame and have no start clip take this clip
		// path.
		if(obj.getLayoutMode() == MEDIA_LAYOUT_MODE_EXPANDING
				&& (obj.getClipRectangleStart().isEmpty())	// no original clip
				&& to.contains(new Rect(0, 0, w, h))) {

			MediaObject2.getClipSrcRect(obj.getWidth(), obj.getHeight(), w, h, to);
			getOverlapIn().setClipRectangle(to, to); // for start/end support

			getOverlapIn().applyOutputRectangle(getWidth(), getHeight(), xpkeditor);
			to = getOverlapIn().getShowRectangleEnd();
			// The extra shift equals how far the laid-out rectangle sticks past the left edge,
			// e.g. left -200 gives 200.
			offset = Math.abs(to.left);
		}

		if(to.isEmpty()) {
			to.set(0, 0, getWidth(), getHeight());
		}
		Rect from = new Rect(to);
		// With width 1280 and offset 200, a rectangle at left -200 is paired with one at left
		// -1680.
		from.offset(-getWidth(), 0);
		from.offset(-offset, 0);
		getOverlapIn().setShowRectangle(to, from, getWidth(), getHeight());
		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);

		obj = getOverlapOut(true);
		to = obj.getShowRectangleStart();
		if(obj.getLayoutMode() == MEDIA_LAYOUT_MODE_EXPANDING
				&& (obj.getClipRectangleStart().isEmpty())	// no original clip
				&& to.contains(new Rect(0, 0, w, h))) {

			MediaObject2.getClipSrcRect(obj.getWidth(), obj.getHeight(), w, h, to);
			getOverlapOut().setClipRectangle(to, to); // for start/end support
			// The rectangle is emptied so the full-frame branch below rebuilds it.
			to.setEmpty();
		}
		if(to.isEmpty()) {
			to.set(offset, 0, getWidth() + offset, getHeight());
			from = new Rect(0, 0, getWidth(), getHeight());
		} else {
			from = new Rect(to);
			to.offset(offset, 0);
		}

		// With width 1280 and offset 200, the full-frame case pairs (0,0,1280,h) with
		// (1480,0,2760,h).
		to.offset(getWidth(), 0);
		getOverlapOut().setShowRectangle(to, from, getWidth(), getHeight());
		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		return true;
	}

	public static final Parcelable.Creator<TLeft> CREATOR =	new Parcelable.Creator<TLeft>() {
		public TLeft createFromParcel(Parcel parcel) {
			TLeft transition = new TLeft();
			transition.readFromParcel(parcel);
			return transition;
		}

		public TLeft[] newArray(int size) {
			return new TLeft[size];
		}
	};

	private TLeft() {
		super();
	}

	@Override
	public Transition clone(VisualM fromObjects, VisualM toObjects) {
		return new TLeft(fromObjects,toObjects,m_nTransitionTime);
	}
}
