/*
 * Wraps a 16-bit unsigned value for wire and Parcel use. readFrom decodes two bytes from a Netty
 * ByteBuf through fromInt, writeTo encodes the low 16 bits back, and the Parcelable members carry
 * the value as a plain int. Equality and hashing rest on the stored int alone.
 */
package com.wellara.conn.core.uint;

import android.os.Parcel;
import android.os.Parcelable;

import app.codec.util.AppUtils;

import io.netty.buffer.ByteBuf;

/**
 * 无符号(整型)16位<br>
 */
public final class UInt16 implements Parcelable {
    public static final UInt16 ZERO = new UInt16(0);
    public static final int SIZE = 2;

    public static final int UINT16_MAX = 0xFFFF;


    public static UInt16 readFrom(ByteBuf buf) {
        return fromInt(buf.readUnsignedShort());
    }


    public final int value;

    public UInt16(int value) {
        this.value = value;
    }

    public static UInt16 fromInt(int v) {
        // Zero reuses the shared ZERO instance instead of allocating a new one.
        if (v == 0) return ZERO;
        // Only values in 0..0xFFFF pass; for 0x1FFFF the masked result 0xFFFF differs from the
        // input, so the argument check rejects it.
        AppUtils.requireArgument((v & 0xFFFF) == v);
        return new UInt16(((short) v) & UINT16_MAX);
    }

    public int toUnsignedInt() {
        return value & UINT16_MAX;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || UInt16.class != o.getClass()) {
            return false;
        }

        UInt16 uint16 = (UInt16) o;
        return this.value == uint16.value;
    }

    @Override
    public int hashCode() {
        return value;
    }


    public void writeTo(ByteBuf buf) {
        // writeShort keeps only the low 16 bits, so 0xABCD goes out as the bytes AB CD.
        buf.writeShort(value);
    }

    @Override
    public String toString() {
        return "UInt16{0x" + Integer.toHexString(value) + "}";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public UInt16(Parcel parcel) {
        value = parcel.readInt();
    }

    public static final Creator<UInt16> CREATOR = new Creator<UInt16>() {
        @Override
        public UInt16 createFromParcel(Parcel parcel) {
            return new UInt16(parcel);
        }

        @Override
        public UInt16[] newArray(int size) {
            return new UInt16[size];
        }
    };
}
