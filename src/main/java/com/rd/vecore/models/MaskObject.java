/*
 * Holds the settings of one mask: its media type and path, a visible start and end time, a
 * relative rectangle, and style, level and feather values. It can be written to and rebuilt from a
 * Parcel, and clone() gives an independent copy. writeToParcel and the Parcel constructor use the
 * same field order, and a null media type is stored as -1.
 */
package com.rd.vecore.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mask
 */
public class MaskObject implements Parcelable {

	/**
	 * Media type of the mask.
	 */
	public MediaType mediaType;
	public String mediaPath;
	/**
	 * Visible start time of mask
	 */
	public float startTime;
	/**
	 * Visible end time of mask
	 */
	public float endTime;
	/**
	 * Relative Rect of mask;
	 */
	public RectF maskRect = new RectF();

	/**
	 * Style and level are stored and carried through parcels and clones without any check.
	 */
	public int style;
	public int level;


	public float feather = 0.0f;

	public MaskObject() {
	}

	public MaskObject(Parcel in) {
		int tmpMediaType = in.readInt();
		// -1 stands for a null media type; any other value is taken as an ordinal.
		this.mediaType = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
		this.mediaPath = in.readString();
		this.startTime = in.readFloat();
		this.endTime = in.readFloat();
		// Read back as written, so a mask written with a null rectangle comes back with a null
		// one.
		this.maskRect = in.readParcelable(RectF.class.getClassLoader());
		this.style = in.readInt();
		this.level = in.readInt();
		this.feather = in.readFloat();
	}

	/**
	 * Set the mask resource path.
	 *
	 * @param mediaPath mask resource path
	 */
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getMediaPath() {
		return mediaPath;
	}


	@Override
	public MaskObject clone() {
		MaskObject maskObject = new MaskObject();
		maskObject.setMediaPath(getMediaPath());
		maskObject.mediaType = mediaType;
		maskObject.startTime = startTime;
		maskObject.endTime = endTime;
		// A new RectF keeps the clone's rectangle separate from this one, and a null rectangle
		// stays null.
		maskObject.maskRect = maskRect != null ? new RectF(maskRect) : null;
		maskObject.style = style;
		maskObject.level = level;
		maskObject.feather = feather;
		return maskObject;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mediaType == null ? -1 : this.mediaType.ordinal());
		dest.writeString(this.mediaPath);
		dest.writeFloat(this.startTime);
		dest.writeFloat(this.endTime);
		dest.writeParcelable(this.maskRect, flags);
		dest.writeInt(this.style);
		dest.writeInt(this.level);
		dest.writeFloat(this.feather);
	}

	public static final Parcelable.Creator<MaskObject> CREATOR = new Parcelable.Creator<MaskObject>() {
		@Override
		public MaskObject createFromParcel(Parcel source) {
			return new MaskObject(source);
		}

		@Override
		public MaskObject[] newArray(int size) {
			return new MaskObject[size];
		}
	};
}
