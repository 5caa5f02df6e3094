/*
 * Parcelable holder for a certificate's alias, Base64 certificate data and descriptive fields. It
 * crosses a Parcel as a single array of nine strings in a fixed order, with the version carried as
 * text and parsed back to an int on the reading side.
 */
package com.lanrilor.bizlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class CertificateDefinition implements Parcelable {

    private String alias;
    private String certificateData;
    private String thumbprint;
    private String name;
    private String serialNumber;
    private String description;
    private String keyType;
    private String keyAlgorithm;
    /**
     * -1 marks an unset version; it is written as the text -1 and parsed back to the same number.
     */
    private int version = -1;

    protected CertificateDefinition(){
        alias = "";
        certificateData = "";
        thumbprint = "";
        name = "";
        serialNumber = "";
        description = "";
        keyType = "";
        keyAlgorithm = "";
    }

    /**
     * Decodes the Base64 text held in certificateData with Android's DEFAULT flags; malformed text
     * makes decode throw IllegalArgumentException.
     */
    public byte[] getCertificateBytes() {
        return Base64.decode(certificateData, Base64.DEFAULT);
    }

    public String getName() {
        return name;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the wire format: the Parcel constructor reads index 0 as alias through
        // index 8 as version, so both lists must change together.
        parcel.writeStringArray(new String[]{alias, certificateData,
                thumbprint, name, serialNumber, description, keyType,
                keyAlgorithm, Integer.toString(version)});
    }

    public static final Creator<CertificateDefinition> CREATOR =
            new Creator<CertificateDefinition>() {
                @Override
                public CertificateDefinition createFromParcel(final Parcel parcel) {
                    return new CertificateDefinition(parcel);
                }

                @Override
                public CertificateDefinition[] newArray(final int size) {
                    return new CertificateDefinition[size];
                }
            };

    public CertificateDefinition(Parcel parcel) {
        // The array must hold exactly the nine entries writeToParcel writes, since readStringArray
        // fills this preallocated array.
        String[] values = new String[9];
        parcel.readStringArray(values);
        alias = values[0];
        certificateData = values[1];
        thumbprint = values[2];
        name = values[3];
        serialNumber = values[4];
        description = values[5];
        keyType = values[6];
        keyAlgorithm = values[7];
        // A version string that is not an integer makes parseInt throw NumberFormatException.
        version = Integer.parseInt(values[8]);
    }
}
