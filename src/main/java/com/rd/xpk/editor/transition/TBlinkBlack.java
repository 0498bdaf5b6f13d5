/*
 * Reuses the solid-color blink of TBlinkWhite with opaque black (ARGB 0xff000000) in place of
 * white; only the color, the creator and clone differ.
 */
package com.rd.xpk.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VisualM;

public class TBlinkBlack extends TBlinkWhite {

	public TBlinkBlack(VisualM mediaObject1, VisualM mediaObject2) {
		this(mediaObject1, mediaObject2, 0);
	}

	public TBlinkBlack(VisualM mediaObject1, VisualM mediaObject2, int transition_time) {
		// The color goes through TBlinkWhite's four-argument constructor, which builds the 1x1
		// pixel for both overlaps.
		super(mediaObject1, mediaObject2, transition_time, 0xff000000);
	}

	private TBlinkBlack() {
		super();
	}

	public static final Parcelable.Creator<TBlinkBlack> CREATOR = new Parcelable.Creator<TBlinkBlack>() {
		@Override
		public TBlinkBlack createFromParcel(Parcel parcel) {
			TBlinkBlack transition = new TBlinkBlack();
			transition.readFromParcel(parcel);
			return transition;
		}

		@Override
		public TBlinkBlack[] newArray(int size) {
			return new TBlinkBlack[size];
		}
	};

	/**
	 * Overridden so a clone stays black, since the parent's clone would rebuild it in white.
	 */
	@Override
	public Transition clone(VisualM fromObjects, VisualM toObjects) {
		return new TBlinkBlack(fromObjects,toObjects,m_nTransitionTime);
	}
}
