/*
 * Makes a flash transition: both overlap objects become 1x1 images filled with one color, the
 * incoming one fading in and the outgoing one fading out. The constructor builds the pixel and the
 * overlaps. setTransitionTime gives each overlap half of the clamped duration. onApply fixes their
 * full-frame placement and fades. Subclasses only choose another color.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VisualM;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TBlinkWhite extends Transition {

	public TBlinkWhite(VisualM mediaObject1, VisualM mediaObject2) {
		this(mediaObject1, mediaObject2, 0);
	}

	public TBlinkWhite(VisualM mediaObject1, VisualM mediaObject2, int transition_time) {
		this(mediaObject1, mediaObject2, transition_time, Color.WHITE);
	}

	/**
	 * Blink transition through a solid color.
	 * @param fromObjects
	 * @param toObjects
	 * @param transition_time
	 * @param color ARGB color shown between the two objects
	 */
	public TBlinkWhite(VisualM fromObjects, VisualM toObjects, int transition_time, int color) {
		super(fromObjects, toObjects);

		//create overlapIn overlapOut
		createOverlapObjects(fromObjects, toObjects, true);

		setTransitionTime(transition_time);

		// a 1x1 little endian pixel buffer holding the color
		ByteBuffer buffer = ByteBuffer.allocate(4);
		// With little-endian order, putInt writes the low byte first, so an ARGB color 0xAARRGGBB
		// lands as bytes BB, GG, RR, AA.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		((Buffer) buffer).rewind();
		buffer.putInt(color);
		byte[] data = buffer.array();

		// The pixel is applied only when an overlap is an ImageObject; any other type keeps its
		// own source.
		if(getOverlapIn() instanceof ImageObject) {
			((ImageObject)getOverlapIn()).setMediaSourceBytes(data, 1, 1);
		}
		if(getOverlapOut() instanceof  ImageObject) {
			((ImageObject)getOverlapOut()).setMediaSourceBytes(data, 1, 1);
		}

		setOverlapObjectsSameId();
		setTransitionInputObjectsStatus(fromObjects, toObjects);
	}

	/**
	 * This constructor is public so subclasses such as TBlinkBlack can call it from their parcel
	 * constructors; it leaves the overlaps unset, and setTransitionTime then skips them.
	 */
	public TBlinkWhite() {
		super();
	}

	@Override
	public void setTransitionTime(int trans_time) {
		m_nTransitionTime = Math.max(trans_time, MIN_DURATION);

		// Each image overlay gets half the clamped time, e.g. 1000 gives 500 each.
		if(getOverlapIn() instanceof ImageObject) {
			((ImageObject)getOverlapIn()).setIntrinsicDuration(m_nTransitionTime / 2);
		}
		if(getOverlapOut() instanceof ImageObject) {
			((ImageObject)getOverlapOut()).setIntrinsicDuration(m_nTransitionTime / 2);
		}
	}

	@Override
	public boolean onApply(EnhanceVideoEditor xpkeditor) {
		// Both overlaps cover the whole output frame.
		Rect rcBlack = new Rect(0, 0, getWidth(), getHeight());

		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_STATIC);
		// fade in over the whole duration, no fade out
		getOverlapIn().setFadeInOut(getOverlapIn().getDuration(), 0);
		// show the color from begin to end
		getOverlapIn().setShowRectangle(rcBlack, null);
		getOverlapIn().setClipRectangle(null,null);

		getOverlapIn().setAngle(0);

		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_STATIC);
		getOverlapOut().setShowRectangle(rcBlack, null);
		// The outgoing overlap mirrors the incoming one: no fade in, and a fade out over its whole
		// duration.
		getOverlapOut().setFadeInOut(0, getOverlapOut().getDuration());

		getOverlapOut().setAngle(0);
		getOverlapOut().setClipRectangle(null,null);
		return true;
	}

	public static final Parcelable.Creator<TBlinkWhite> CREATOR = new Parcelable.Creator<TBlinkWhite>() {
		@Override
		public TBlinkWhite createFromParcel(Parcel parcel) {
			TBlinkWhite transition = new TBlinkWhite();
			transition.readFromParcel(parcel);
			return transition;
		}

		@Override
		public TBlinkWhite[] newArray(int size) {
			return new TBlinkWhite[size];
		}
	};

	@Override
	public Transition clone(VisualM fromObjects, VisualM toObjects) {
		return new TBlinkWhite(fromObjects,toObjects,m_nTransitionTime);
	}
}
