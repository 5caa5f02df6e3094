/*
 * Holds one route as a destination name and netmask that can cross process boundaries as a
 * Parcelable. Ordering, equality and hashing all ignore case: compare checks the name and then the
 * mask with compareToIgnoreCase, and equals defers to it. hashCode folds each character the same
 * way, so equal routes hash alike. NativeTunnelConfig sorts its route lists with this ordering and
 * reuses caseInsensitiveHash for its DNS lists.
 */
package com.lanrilor.tunnel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * NativeTunnelRoute describes the structure used to pass list of routes to native
 * code.
 */
public class NativeTunnelRoute implements Parcelable, Comparator<NativeTunnelRoute>, Comparable<NativeTunnelRoute> {

    /** The label/name associated with this route. */
    private String destName;
    /** The network mask of the IP subnet for this route. */
    private String destNetMask;

    /**
     * Empty strings, not null, so compare can call compareToIgnoreCase on a default instance.
     */
    public NativeTunnelRoute() {
        destName = "";
        destNetMask = "";
    }

    /**
     * Stores the arguments as given; compare needs both to be non-null.
     */
    public NativeTunnelRoute(String dest, String mask) {
        destName = dest;
        destNetMask = mask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality ignores case, and so does hashCode, so names differing only in case are equal with
     * equal hashes.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof NativeTunnelRoute))
            return false;

        return compareTo((NativeTunnelRoute) obj) == 0;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = (31 * result) + caseInsensitiveHash(destName);
        result = (31 * result) + caseInsensitiveHash(destNetMask);
        return result;
    }

    /**
     * Mirrors compareToIgnoreCase's per-character folding: "ab" and "AB" both give 31*97+98 =
     * 3105. Null hashes to 0.
     */
    static int caseInsensitiveHash(String s) {
        if (s == null)
            return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = (31 * h) + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public int compare(NativeTunnelRoute lhs, NativeTunnelRoute rhs) {
        int result;
        int mod = 0;

        result = lhs.destName.compareToIgnoreCase(rhs.destName);

        if (result == 0) {
            result = lhs.destNetMask.compareToIgnoreCase(rhs.destNetMask);
        }

        if (result == 0) {
            return 0;
        }

        // compareToIgnoreCase can return any magnitude, so the result is clamped to -1 or 1.
        mod =  result < 0 ? -1 : 1;
        return mod;
    }

    @Override
    public int compareTo(NativeTunnelRoute another) {
        return (compare(this, another));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(super.toString());
        builder.append(", DestName: " + destName);
        builder.append(", DestNetMask: " + destNetMask);

        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor, which reads the name and then the
        // mask.
        out.writeString(destName);
        out.writeString(destNetMask);
    }

    public static final Parcelable.Creator<NativeTunnelRoute> CREATOR = new Parcelable.Creator<NativeTunnelRoute>() {
        @Override
        public NativeTunnelRoute createFromParcel(Parcel in) {
            return new NativeTunnelRoute(in);
        }

        @Override
        public NativeTunnelRoute[] newArray(int size) {
            return new NativeTunnelRoute[size];
        }
    };

    public NativeTunnelRoute(Parcel in) {
        destName = in.readString();
        destNetMask = in.readString();
    }

}
