/*
 * A header whose summary shows the display label of the currently selected value. It uses two
 * parallel arrays: entryValues holds the values and displayValues holds the labels at the same
 * indexes. Parceling appends both arrays and the selected value after the parent's fields.
 */
package com.lanrilor.login.ui.settings.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class CustomListHeader extends CustomHeader {

    private String selectedValue;
    private String[] entryValues;
    private String[] displayValues;

    public static final Parcelable.Creator<CustomListHeader> CREATOR = new Parcelable.Creator<CustomListHeader>() {

        public CustomListHeader createFromParcel(Parcel in) {
            return new CustomListHeader(in);
        }

        public CustomListHeader[] newArray(int size) {
            return new CustomListHeader[size];
        }
    };

    public CustomListHeader() {
    }

    CustomListHeader( Parcel parcel ) {
        readFromParcel( parcel );
    }

    @Override
    public CharSequence getSummary(Resources res) {
        // Example: with entryValues {"a","b"}, displayValues {"Alpha","Beta"} and selectedValue
        // "b", the index is 1 and the summary is "Beta". With no match, the parent's summary is
        // used. displayValues must be at least as long as the matched index.
        final int index = findSelectedIndex();
        if (index >= 0 && displayValues != null) return displayValues[index];
        return super.getSummary(res);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // A null array written by writeStringArray is read back as null, so the field stays null.
        displayValues = in.createStringArray();
        entryValues = in.createStringArray();
        selectedValue = in.readString();
    }

    /**
     * Searches the value list for an index with a matching content.
     *
     * @return the index of {@link #selectedValue} in {@link #entryValues} or -1
     */
    public int findSelectedIndex() {
        if (selectedValue != null && entryValues != null) {
            // The scan runs from the end, so when values are duplicated the last matching index
            // wins. A null element in entryValues throws NullPointerException.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(selectedValue)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match readFromParcel: parent fields, then displayValues,
        // entryValues and selectedValue.
        super.writeToParcel(dest, flags);
        dest.writeStringArray(displayValues);
        dest.writeStringArray(entryValues);
        dest.writeString(selectedValue);
    }
}
