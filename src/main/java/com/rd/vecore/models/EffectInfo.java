package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Describes an effect by filter id or effect type, with an optional tag and data.
 */
public class EffectInfo implements Parcelable, EffectResourceStore {
	public int getFilterId() {
		return nFilterId;
	}

	public void setFilterId(int filterId) {
		nFilterId = filterId;
	}

	/**
	 * The effect has no filter.
	 */
	public static final int Unknown = -1;


	public float mStartTime = 0, mEndTime = 0;

	public EffectType mEffectType = EffectType.NONE;
	public int nFilterId = Unknown;

	public Object mTag; // to save a data if need.
	public Object mObject;// the data of the effect
	/**
	 * create an effect by filter id
	 * 
	 * @param filterId
	 */
	public EffectInfo(int filterId) {
		setFilterId(filterId);

	}

	/**
	 * set a EffectType
	 * 
	 * @param effectType
	 */
	public EffectInfo(EffectType effectType) {
		this.mEffectType = effectType;
	}

	/**
	 * use it to set a data for more infomation.
	 * 
	 * @param tag
	 */
	public void setTag(Object tag) {
		mTag = tag;
	}

	/**
	 * if you have set the tag {@link #setTag(Object)} ,can access it by this
	 * method if need.
	 * 
	 * @return null, if you have not set it before .
	 */
	public Object getTag() {
		return mTag;
	}



	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString("181229EffectInfo");
		final int version = 1;
		parcel.writeInt(version);
		parcel.writeInt(nFilterId);
		// A tag that is both Parcelable and Serializable is written as Parcelable. Any other tag
		// is dropped and read back as null. mObject is never written.
		if (mTag instanceof Parcelable) {
			parcel.writeInt(-200);
			parcel.writeParcelable((Parcelable) mTag, flags);
		} else if (mTag instanceof Serializable) {
			parcel.writeInt(-201);
			parcel.writeSerializable((Serializable) mTag);
		} else {
			parcel.writeInt(-202);
		}
		parcel.writeInt(mEffectType.ordinal());
		parcel.writeFloat(mStartTime);
		parcel.writeFloat(mEndTime);
	}

	public EffectInfo() {
	}

	@Override
	public String toString() {
		return "EffectInfo{" + "mEffectType=" + mEffectType + ", nFilterId=" + nFilterId + ", mStartTime=" + mStartTime + ", mEndTime=" + mEndTime + ", mTag=" + mTag
				+ ", mObject=" + mObject + '}';
	}

	@SuppressWarnings("deprecation")
	public EffectInfo(Parcel parcel) {
		final int dataPosition = parcel.dataPosition();
		final String name = parcel.readString();
		// Without this header, the stream is rewound and read as effect type and times only, so
		// the filter id stays Unknown and the tag stays null.
		if ("181229EffectInfo".equals(name)) {
			// version
			parcel.readInt();
			nFilterId = parcel.readInt();
			final int type = parcel.readInt();
			switch (type) {
				case -200:
					mTag = parcel.readParcelable(EffectInfo.class
							.getClassLoader());
					break;
				case -201:
					mTag = parcel.readSerializable();
					break;
				default:
					mTag = null;
					break;
			}
		} else {
			parcel.setDataPosition(dataPosition);
		}
		// The effect type is stored by ordinal, so EffectType's constant order is part of the
		// format.
		mEffectType = EffectType.values()[parcel.readInt()];
		mStartTime = parcel.readFloat();
		mEndTime = parcel.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
		@Override
		public EffectInfo createFromParcel(Parcel parcel) {
			return new EffectInfo(parcel);
		}

		@Override
		public EffectInfo[] newArray(int size) {
			return new EffectInfo[size];
		}
	};



	public EffectType getEffectType() {
		return mEffectType;
	}

	public void setEffectType(EffectType effectType) {
		this.mEffectType = effectType;
	}

	public float getStartTime() {
		return mStartTime;
	}

	public float getEndTime() {
		return mEndTime;
	}

	/**
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public void setTimeRange(float startTime, float endTime) {
		this.mStartTime = startTime;
		this.mEndTime = endTime;

	}

	/**
	 * Set a data for this object ,which is different from {@link #setTag(Object)}
	 * 
	 * @param data
	 */
	@Override
	public void setData(Object data) {
		this.mObject = data;
	}

	/**
	 * if any data had been set ,this method will return it, else null.
	 * 
	 * @return value of {@link EffectInfo#setData(Object)}
	 */
	@Override
	public Object getData() {
		return mObject;
	}


	@Override
	public EffectInfo clone() {
		// The tag and data are shared with the clone, not copied.
		EffectInfo object = new EffectInfo();
		object.setFilterId(getFilterId());
        object.setTimeRange(getStartTime(), getEndTime());
        object.setEffectType(getEffectType());
        object.setData(getData());

		object.setTag(getTag());

		return object;
	}
}
