/*
 * Gson model of the passcode policy: nine primitive settings stored under keys with an m prefix.
 * equals and hashCode both cover exactly these nine fields, so two policies with identical
 * settings compare equal and hash alike. toString prints the fields under their JSON key names.
 */
package com.lanrilor.login.ui.model;

import com.lanrilor.util.ObjectUtils;
import com.google.gson.annotations.SerializedName;

public class PasscodeSettingMetadata {

    @SerializedName("mAuthenticationType")
    public int authenticationType;

    @SerializedName("mPasscodeMode")
    public int passcodeMode;

    @SerializedName("mMaxFailedAttempts")
    public int maxFailedAttempts;

    @SerializedName("mMinPasscodeLength")
    public int minPasscodeLength;

    @SerializedName("mMinComplexChars")
    public int minComplexChars;

    @SerializedName("mAllowSimple")
    public boolean allowSimple;

    @SerializedName("mMaxPasscodeAge")
    public long maxPasscodeAge;

    @SerializedName("mPasscodeHistoryLimit")
    public int passcodeHistoryLimit;

    @SerializedName("mPasscodeTimeoutInMinutes")
    public long passcodeTimeoutInMinutes;

    /**
     * The no-argument constructor leaves every setting at zero or false, giving an empty policy
     * that callers fill in field by field.
     */
    public PasscodeSettingMetadata() {
    }

    public PasscodeSettingMetadata(int authenticationType, int passcodeMode, int maxFailedAttempts, int minPasscodeLength, int minComplexChars, boolean allowSimple, long maxPasscodeAge, int passcodeHistoryLimit, long passcodeTimeoutInMinutes) {
        this.authenticationType = authenticationType;
        this.passcodeMode = passcodeMode;
        this.maxFailedAttempts = maxFailedAttempts;
        this.minPasscodeLength = minPasscodeLength;
        this.minComplexChars = minComplexChars;
        this.allowSimple = allowSimple;
        this.maxPasscodeAge = maxPasscodeAge;
        this.passcodeHistoryLimit = passcodeHistoryLimit;
        this.passcodeTimeoutInMinutes = passcodeTimeoutInMinutes;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain
     * PasscodeSettingMetadata even when the settings match; the same reference returns true at
     * once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || PasscodeSettingMetadata.class != o.getClass())
            return false;
        PasscodeSettingMetadata metadata = (PasscodeSettingMetadata) o;
        // Every field is a primitive, so == compares values directly; a new field must be added
        // here, in hashCode and in toString together, or equal objects could hash differently.
        return this.authenticationType == metadata.authenticationType &&
                this.passcodeMode == metadata.passcodeMode &&
                this.maxFailedAttempts == metadata.maxFailedAttempts &&
                this.minPasscodeLength == metadata.minPasscodeLength &&
                this.minComplexChars == metadata.minComplexChars &&
                this.allowSimple == metadata.allowSimple &&
                this.maxPasscodeAge == metadata.maxPasscodeAge &&
                this.passcodeHistoryLimit == metadata.passcodeHistoryLimit &&
                this.passcodeTimeoutInMinutes == metadata.passcodeTimeoutInMinutes;
    }

    @Override
    public int hashCode() {
        // Passes the same nine fields, in the same order that equals compares them, which keeps
        // the equals/hashCode contract for use in hash-based collections.
        return ObjectUtils.hashAll(this.authenticationType, this.passcodeMode, this.maxFailedAttempts, this.minPasscodeLength, this.minComplexChars, this.allowSimple, this.maxPasscodeAge, this.passcodeHistoryLimit, this.passcodeTimeoutInMinutes);
    }

    @Override
    public String toString() {
        return "PasscodeSettingMetadata{" +
                "mAuthenticationType=" + authenticationType +
                ", mPasscodeMode=" + passcodeMode +
                ", mMaxFailedAttempts=" + maxFailedAttempts +
                ", mMinPasscodeLength=" + minPasscodeLength +
                ", mMinComplexChars=" + minComplexChars +
                ", mAllowSimple=" + allowSimple +
                ", mMaxPasscodeAge=" + maxPasscodeAge +
                ", mPasscodeHistoryLimit=" + passcodeHistoryLimit +
                ", mPasscodeTimeoutInMinutes=" + passcodeTimeoutInMinutes +
                '}';
    }
}
