package com.lanrilor.privacy;

/**
 * String resources that the code reads through this holder; each is the R value of that resource.
 */
public final class PrivacyResourceIds {
    public static final int calendar = R.string.calendar;
    public static final int camera = R.string.camera;
    public static final int contacts = R.string.contacts;
    public static final int devicePhoneNumber = R.string.devicePhoneNumber;
    public static final int fileManager = R.string.fileManager;
    public static final int fingerprint = R.string.fingerprint;
    public static final int fullWipe = R.string.fullWipe;
    public static final int location = R.string.location;
    public static final int lockDevice = R.string.lockDevice;
    public static final int network = R.string.network;
    public static final int notification = R.string.notification;
    public static final int personalApplications = R.string.personalApplications;
    public static final int personalEmail = R.string.personalEmail;
    public static final int phone = R.string.phone;
    public static final int photoGallery = R.string.photoGallery;
    public static final int remoteControl = R.string.remoteControl;
    public static final int resetPassword = R.string.resetPassword;
    public static final int smsUsage = R.string.smsUsage;
    public static final int storage = R.string.storage;
    public static final int textMessages = R.string.textMessages;
    public static final int unenrollDevice = R.string.unenrollDevice;

    private PrivacyResourceIds() {
    }
}
