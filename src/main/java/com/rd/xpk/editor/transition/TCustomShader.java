/*
 * Builds a shader transition whose filter types and parameters live in the object's native
 * storage. setFilterType writes the parameters into a byte buffer under KEY_FILTER_TYPE_PARAM,
 * puts the type at the front of filterTypes and copies that first type into the low 32 bits of the
 * KEY_FILTER_TYPE value. addFilterType only appends a type and its parameters to the buffer.
 * onApply places both overlaps with move animation, takes the incoming overlap's duration as its
 * own and copies the first type again.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.utils.ParcelBuffer;

import java.util.ArrayList;
import java.util.List;

public class TCustomShader extends Transition {

	public long flag = 1L;

	public TCustomShader(MGroup fromObjects, MGroup toObjects, int filterType) {
		this(fromObjects, toObjects, filterType, null, 0);
	}

	public TCustomShader(MGroup fromObjects, MGroup toObjects, int filterType, int transition_time) {
		this(fromObjects, toObjects, filterType, null, transition_time);
	}

	/**
	 * @param fromObjects
	 * @param toObjects
	 * @param filterType shader filter type
	 * @param filterParams filter parameters, may be null
	 * @param transition_time
	 */
	public TCustomShader(MGroup fromObjects, MGroup toObjects, 
			int filterType, VisualM.FilterParameters filterParams, int transition_time) {
		super(fromObjects, toObjects);
		setTransitionTime(transition_time);
	
		//create overlapIn overlapOut
		createOverlapObjects(fromObjects, toObjects);

		//set object register param
		setTransitionInputObjectsStatus(fromObjects, toObjects);

		setFilterType(filterType, filterParams);

		// Sets bit 0 of the native flags; setBlendEnabled below then adds bit 9.
		appendFlag(1L);
		setBlendEnabled(true);
	}

	@Override
	public void setTransitionTime(int trans_time) {
		m_nTransitionTime = Math.max(trans_time, MIN_DURATION);
	}

	protected static final long FLAG_BLEND_ENABLED = (1L << 9); 
	/**
	 * FLAG_BLEND_ENABLED is bit 9 (value 512), and it is set or cleared without touching other
	 * bits.
	 */
	public void setBlendEnabled(boolean enabled) {
		if(enabled) {
			appendFlag(FLAG_BLEND_ENABLED);
		} else {
			removeFlag(FLAG_BLEND_ENABLED);
		}
	}

	protected static final int KEY_FILTER_TYPE = 4;
	protected static final int KEY_FILTER_TYPE_PARAM = 201;
	public int getFilterType() {
		// The int cast keeps only the low 32 bits of the stored value, which is where
		// updateFilterType places the type.
		return (int)(native_getLong(KEY_FILTER_TYPE) & 0xffffffff);
	}

	public void setFilterType(int filterType) {
		setFilterType(filterType, null);
	}

	public void setFilterType(int filterType, VisualM.FilterParameters params) {
		insertFilterType(filterType, params, true);
		updateFilterType();
	}

	/**
	 * When replacing, the stored parameter buffer is cleared and written afresh. Otherwise the
	 * existing bytes are loaded first, so the new entry follows them. The finally block writes the
	 * buffer back and recycles it even if writing throws.
	 */
	private int storeFilter(int filterType, VisualM.FilterParameters params, boolean replace) {
		ParcelBuffer pkg = ParcelBuffer.obtain();
		try {
			if(replace) {
				native_setData(KEY_FILTER_TYPE_PARAM, null);
			} else {
				byte[] data = native_getByteArray(KEY_FILTER_TYPE_PARAM);
				if(data != null && data.length > 0) {
					pkg.unmarshall(data, 0, data.length);
				}
			}
			return storeFilter(filterType, params, pkg, replace);
		} finally {
			native_setData(KEY_FILTER_TYPE_PARAM, pkg.marshall());
			pkg.recycle();
		}
	}

	private int storeFilter(int filterType, VisualM.FilterParameters params, ParcelBuffer dest, boolean replace) {
		// Appended entries carry the type before their parameters, and a negative type is stored
		// as 0. A replacing write holds parameters only. Null parameters are written as a default
		// FilterParameters.
		if(!replace) {
			if(filterType < 0) {
				filterType = 0;
			}
			dest.writeInt(filterType);
		}
		if(params == null) {
			params = new VisualM.FilterParameters(); 
		}
		params.writeToParcel(dest);
		return filterType;
	}

	public void addFilterType(int filterType) {
		this.insertFilterType(filterType, null, false);
	}

	public List<Integer> filterTypes = new ArrayList<Integer>();
	private void insertFilterType(int filterType, VisualM.FilterParameters params, boolean replace) {
		filterType = storeFilter(filterType, params, replace);
		// Only replacing writes put the type into filterTypes, at index 0. After setFilterType(3)
		// and then setFilterType(5) the list is [5, 3], and 5 is the type copied to native
		// storage.
		if(replace) {
			filterTypes.add(0, filterType);
		}
	}

	private void updateFilterType() {
		long value = native_getLong(KEY_FILTER_TYPE);

		// Clears the low 32 bits and keeps the upper ones, then ORs in the first listed type, or 0
		// when the list is empty.
		value &= ~0xffffffffL;

		// only store FIRST filter type in native
		int filterType;
		if(filterTypes.size() > 0) {
			filterType = filterTypes.get(0);
		} else {
			filterType = 0;
		}
		value |= filterType;

		native_setData(KEY_FILTER_TYPE, value);
	}

	@Override
	public boolean onApply(EnhanceVideoEditor xpkeditor) {
		getOverlapIn().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		Rect to = getOverlapIn(true).getShowRectangleEnd();
		if(to.isEmpty()) {
			to = getOverlapIn(true).getShowRectangleStart();
		}
		if(to.isEmpty()) {
			to.set(0, 0, getWidth(), getHeight());
		}

		//set fade state for this transition
		getOverlapIn().setFadeInOut(0, 0);
		getOverlapIn().setShowRectangle(to, null);

		getOverlapOut().setAnimationType(MediaObject2.AnimationType.MO_ANIMATION_TYPE_MOVE);
		Rect b_to = getOverlapOut(true).getShowRectangleStart();
		if(b_to.isEmpty()) {
			b_to.set(0, 0, getWidth(), getHeight());
		}
		getOverlapOut().setShowRectangle(b_to, null);
		getOverlapOut().setFadeInOut(0, 0);

		// The transition's own duration follows the incoming overlap.
		setIntrinsicDuration(getOverlapIn().getDuration());

		updateFilterType();
		return true;
	}

	public static final Parcelable.Creator<TCustomShader> CREATOR = new Parcelable.Creator<TCustomShader>() {
		@Override
		public TCustomShader createFromParcel(Parcel source) {
			TCustomShader transition = new TCustomShader();
			transition.readFromParcel(source);
			return transition;
		}

		@Override
		public TCustomShader[] newArray(int size) {
			return new TCustomShader[size];
		}
	};

	private TCustomShader() {
		super();
	}

	/**
	 * Adds nothing to the base parcel state.
	 */
	@Override
	public void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
	}

	@Override
	public Transition clone(VisualM fromObjects, VisualM toObjects) {
		// Only the first filter type and the duration are carried over; parameters and added types
		// are not. Both arguments must be MGroup, or the casts throw ClassCastException.
		return new TCustomShader((MGroup)fromObjects,(MGroup)toObjects,getFilterType(),m_nTransitionTime);
	}
}
