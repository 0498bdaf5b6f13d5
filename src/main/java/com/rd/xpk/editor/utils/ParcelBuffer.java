package com.rd.xpk.editor.utils;

import android.os.Parcel;

/**
 * The byte blob the engine reads filter and effect parameters from: an {@link Parcel} whose
 * writes after {@link #unmarshall} go after the bytes already read in, so an entry can be added
 * to a stored list.
 */
public final class ParcelBuffer {
    private final Parcel parcel = Parcel.obtain();

    public static ParcelBuffer obtain() {
        return new ParcelBuffer();
    }

    public void unmarshall(byte[] data, int offset, int length) {
        parcel.unmarshall(data, offset, length);
        parcel.setDataPosition(parcel.dataSize());
    }

    public byte[] marshall() {
        return parcel.marshall();
    }

    public void recycle() {
        parcel.recycle();
    }

    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    public void writeFloat(float value) {
        parcel.writeFloat(value);
    }

    public void writeDouble(double value) {
        parcel.writeDouble(value);
    }

    public void writeString(String value) {
        parcel.writeString(value);
    }

    public void writeBoolean(boolean value) {
        parcel.writeBoolean(value);
    }

    public void writeValue(Object value) {
        parcel.writeValue(value);
    }
}
