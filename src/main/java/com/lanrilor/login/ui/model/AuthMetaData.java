/*
 * Carries one passcode-authentication record as a Gson model: three nested objects for the
 * passcode history, the current passcode's metadata and the passcode policy, plus flags, counters
 * and timestamps. fromJson and toJson convert it to and from JSON text using the keys in the
 * SerializedName annotations. toString renders every field and nests the toString output of the
 * three child objects.
 */
package com.lanrilor.login.ui.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class AuthMetaData {

    @SerializedName("PasscodeHistory")
    public PasscodeHistory passcodeHistory;

    @SerializedName("PasscodeMetadata")
    public PasscodeMetadata passcodeDetails;

    @SerializedName("PasscodeSettingMetadata")
    public PasscodeSettingMetadata passcodePolicy;

    @SerializedName("authType")
    public int authType;

    @SerializedName("isUserAuthenticated")
    public boolean isUserAuthenticated;

    @SerializedName("lastUserAuthTime")
    public long lastUserAuthTime;

    @SerializedName("currentOfflineAttempts")
    public int currentOfflineAttempts;

    @SerializedName("isPasscodeSet")
    public boolean isPasscodeSet;

    @SerializedName("createTimeStamp")
    public long createTimeStamp;

    @SerializedName("sourcePackage")
    public String sourcePackage;

    @SerializedName("appName")
    public String appName;

    @SerializedName("lastCredentialsEntryTime")
    public long lastCredentialsEntryTime;

    public AuthMetaData(PasscodeHistory passcodeHistory, PasscodeMetadata passcodeDetails, PasscodeSettingMetadata passcodePolicy, int authType, boolean isUserAuthenticated, long lastUserAuthTime, int currentOfflineAttempts, boolean isPasscodeSet, long createTimeStamp, String sourcePackage, String appName, long lastCredentialsEntryTime) {
        this.passcodeHistory = passcodeHistory;
        this.passcodeDetails = passcodeDetails;
        this.passcodePolicy = passcodePolicy;
        this.authType = authType;
        this.isUserAuthenticated = isUserAuthenticated;
        this.lastUserAuthTime = lastUserAuthTime;
        this.currentOfflineAttempts = currentOfflineAttempts;
        this.isPasscodeSet = isPasscodeSet;
        this.createTimeStamp = createTimeStamp;
        this.sourcePackage = sourcePackage;
        this.appName = appName;
        this.lastCredentialsEntryTime = lastCredentialsEntryTime;
    }

    /**
     * Returns null for a null or empty string and for text that Gson rejects with
     * JsonSyntaxException; any other exception from Gson reaches the caller.
     */
    public static AuthMetaData fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Gson gson = new Gson();
        try {
            // Keys absent from the text leave their fields at Java defaults, so parsing
            // {"authType":2} gives authType 2, false flags, zero counters and timestamps, and null
            // nested objects and strings.
            return gson.fromJson(jsonString, AuthMetaData.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Writes each field under its SerializedName key, with a new Gson instance per call as in
     * fromJson; Gson's default settings leave null fields out of the output.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "AuthMetaData{" +
                "passcodeHistory=" + passcodeHistory +
                ", passcodeDetails=" + passcodeDetails +
                ", passcodePolicy=" + passcodePolicy +
                ", authType=" + authType +
                ", isUserAuthenticated=" + isUserAuthenticated +
                ", lastUserAuthTime=" + lastUserAuthTime +
                ", currentOfflineAttempts=" + currentOfflineAttempts +
                ", isPasscodeSet=" + isPasscodeSet +
                ", createTimeStamp=" + createTimeStamp +
                ", sourcePackage='" + sourcePackage + '\'' +
                ", appName='" + appName + '\'' +
                ", lastCredentialsEntryTime=" + lastCredentialsEntryTime +
                '}';
    }
}
