/*
 * Gson model describing the stored passcode: its mode, whether a simple passcode was allowed, its
 * length, when it was set and how many complex characters it has.
 */
package com.lanrilor.login.ui.model;

import com.google.gson.annotations.SerializedName;

public class PasscodeMetadata {

    @SerializedName("passcodeMode")
    public int passcodeMode;

    @SerializedName("allowSimple")
    public boolean allowSimple;

    @SerializedName("length")
    public int length;

    /**
     * Read as epoch milliseconds by the compliance check, which subtracts it from the current time
     * to get the passcode's age in days.
     */
    @SerializedName("setTime")
    public long setTime;

    @SerializedName("complexCharsNumber")
    public int complexCharsNumber;

    public PasscodeMetadata(int passcodeMode, boolean allowSimple, int length, long setTime, int complexCharsNumber) {
        this.passcodeMode = passcodeMode;
        this.allowSimple = allowSimple;
        this.length = length;
        this.setTime = setTime;
        this.complexCharsNumber = complexCharsNumber;
    }

    @Override
    public String toString() {
        return "PasscodeMetadata{" +
                "passcodeMode=" + passcodeMode +
                ", allowSimple=" + allowSimple +
                ", length=" + length +
                ", setTime=" + setTime +
                ", complexCharsNumber=" + complexCharsNumber +
                '}';
    }
}
