/*
 * Builds a transition driven by a gray media file: both overlaps use move animation with no fades,
 * and onApply gives the path to the outgoing overlap. Unlike TApng, the constructor only checks
 * that the path is non-empty, not that the file exists. The path is the added state; it is written
 * after the base state in the parcel and passed on to clones.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VisualM;

import java.security.InvalidParameterException;

public class TGray extends Transition {
	public String path;

	public TGray(VisualM fromObjects, VisualM toObjects, String path) {
		this(fromObjects, toObjects, path, 0);
	}

	public TGray(VisualM fromObjects, VisualM toObjects, String path, int transition_time) {
		super(fromObjects, toObjects);
		// A null or empty path throws InvalidParameterException before the overlaps are built.
		if(TextUtils.isEmpty(path)) {
			throw new InvalidParameterException("gray file path is null");
		}

		setTransitionTime(transition_time);
		// create overlap son medias
		createOverlapObjects(fromObjects, toObjects);
		setTransitionInputObjectsStatus(fromObjects, toObjects);
		this.path = path;
	}

	@Override
	public void setTransitionTime(int trans_time) {
		m_nTransitionTime = Math.max(trans_time, MIN_DURATION);
	}

	@Override
	public boolean onApply(EnhanceVideoEditor xpkeditor) {
		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		// Falls back from the end rectangle to the start rectangle, then to the full frame.
		Rect to = getOverlapIn(true).getShowRectangleEnd();
		if(to.isEmpty()) {
			to = getOverlapIn(true).getShowRectangleStart();
		}
		if(to.isEmpty()) {
			to.set(0, 0, getWidth(), getHeight());
		}

		//set fade state for this transition
		getOverlapIn().setFadeInOut(0, 0);
		getOverlapIn().setShowRectangle(to, null, getWidth(), getHeight());

		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		// Passes zeros and null for the three remaining arguments.
		getOverlapOut().setGrayMediaFilePath(path, 0, 0, null);
		Rect b_to = getOverlapOut(true).getShowRectangleStart();
		if(b_to.isEmpty()) {
			b_to.set(0, 0, getWidth(), getHeight());
		}
		getOverlapOut().setShowRectangle(b_to, null, getWidth(), getHeight());
		getOverlapOut().setFadeInOut(0, 0);
		return true;
	}

	public static final Parcelable.Creator<TGray> CREATOR = new Parcelable.Creator<TGray>() {
		@Override
		public TGray createFromParcel(Parcel source) {
			TGray transition = new TGray();
			transition.readFromParcel(source);
			return transition;
		}

		@Override
		public TGray[] newArray(int size) {
			return new TGray[size];
		}
	};

	private TGray() {
		super();
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		// Must mirror writeToParcel: base state first, then the path.
		super.readFromParcel(parcel);
		path = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(path);
	}

	@Override
	public Transition clone(VisualM fromObjects, VisualM toObjects) {
		// The clone reuses the path and the clamped duration, and runs the constructor's path
		// check again.
		return new TGray(fromObjects,toObjects,this.path,m_nTransitionTime);
	}
}
