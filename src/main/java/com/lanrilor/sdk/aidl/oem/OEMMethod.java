/*
 * Carries a method name, a single value and parallel key and value string arrays across an AIDL
 * boundary as a Parcelable. writeToParcel and createFromParcel use the same fixed order: name,
 * value, keys, values.
 */
package com.lanrilor.sdk.aidl.oem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AIDL Parcelable to OEM services
 *
 */
public class OEMMethod implements Parcelable {
    /** Single method name */
    public String name;

    /** Single string value */
    public String value;

    /** Map keys */
    public String[] keys = EMPTY_ARRAY;

    /** Map values */
    public String[] values = EMPTY_ARRAY;

    /**
     * A shared zero-length array, used both as the default for keys and values and in place of
     * null arrays when writing.
     */
    public static final String[] EMPTY_ARRAY = new String[0];

    public static final Creator<OEMMethod> CREATOR = new Creator<OEMMethod>() {

        @Override
        public OEMMethod createFromParcel(Parcel source) {
            OEMMethod oemMethod = new OEMMethod();
            oemMethod.name = source.readString();
            oemMethod.value = source.readString();
            // These reads must stay in the same order as the writes in writeToParcel.
            oemMethod.keys = source.createStringArray();
            oemMethod.values = source.createStringArray();
            return oemMethod;
        }

        @Override
        public OEMMethod[] newArray(int size) {
            return new OEMMethod[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // A null value is written as "", so it reads back as "", and null arrays read back as
        // empty arrays. The name is written unchanged and can read back as null.
        dest.writeString(value == null ? "" : value);
        dest.writeStringArray(keys == null ? EMPTY_ARRAY : keys);
        dest.writeStringArray(values == null ? EMPTY_ARRAY : values);
    }
}
