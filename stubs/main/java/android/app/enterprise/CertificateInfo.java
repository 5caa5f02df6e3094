package android.app.enterprise;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the device vendor's enterprise keystore certificate record (the vendor VPN
 * framework's binder contract returns it). It carries the certificate's encoded form.
 */
public class CertificateInfo implements Parcelable {

    private final byte[] encoded;

    public CertificateInfo(byte[] encoded) {
        this.encoded = encoded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encoded);
    }
}
