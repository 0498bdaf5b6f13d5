/*
 * Builds a transition that plays an APNG file over the cut between two visual objects. The
 * constructor checks the file, sets the clamped duration and creates the two overlap objects.
 * onApply then pins the incoming overlap as a still frame and hands the APNG path to the outgoing
 * overlap, with no fades on either. The path is the only state added to the base class, so it
 * travels through the parcel and into clones.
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

import java.io.File;
import java.security.InvalidParameterException;

public class TApng extends Transition {
	public String path;

	public TApng(VisualM fromObjects, VisualM toObjects, String path) {
		this(fromObjects, toObjects, path, 0);
	}

	public TApng(VisualM fromObjects, VisualM toObjects, String path, int transition_time) {
		super(fromObjects, toObjects);
		// A null, empty or missing path throws InvalidParameterException before any overlap
		// objects exist. clone runs this check again, so cloning fails once the file is gone.
		if(TextUtils.isEmpty(path) || !(new File(path).exists())) {
			throw new InvalidParameterException("Apng file path is null or not exists!");
		}

		setTransitionTime(transition_time);
		// create overlap son medias
		createOverlapObjects(fromObjects, toObjects);
		setTransitionInputObjectsStatus(fromObjects, toObjects);
		this.path = path;
	}

	@Override
	public void setTransitionTime(int trans_time) {
		// Durations below MIN_DURATION are raised to it, so the default of 0 gives MIN_DURATION.
		m_nTransitionTime = Math.max(trans_time, MIN_DURATION);
	}

	@Override
	public boolean onApply(EnhanceVideoEditor xpkeditor) {
		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_STATIC);
		// The target rectangle falls back from the end rectangle to the start one, then to the
		// whole output frame when both are empty.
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

		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_STATIC);
		// Only the outgoing overlap carries the APNG.
		getOverlapOut().setAPNGMediaFilePath(path);
		Rect b_to = getOverlapOut(true).getShowRectangleStart();
		if(b_to.isEmpty()) {
			b_to.set(0, 0, getWidth(), getHeight());
		}
		getOverlapOut().setShowRectangle(b_to, null, getWidth(), getHeight());
		getOverlapOut().setFadeInOut(0, 0);
		return true;
	}

	public static final Parcelable.Creator<TApng> CREATOR = new Parcelable.Creator<TApng>() {
		@Override
		public TApng createFromParcel(Parcel source) {
			TApng transition = new TApng();
			transition.readFromParcel(source);
			return transition;
		}

		@Override
		public TApng[] newArray(int size) {
			return new TApng[size];
		}
	};

	private TApng() {
		super();
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		// The read order must match writeToParcel: base state first, then the path.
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
		return new TApng(fromObjects,toObjects, this.path,m_nTransitionTime);
	}
}
