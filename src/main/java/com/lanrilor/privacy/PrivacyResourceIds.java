package com.lanrilor.privacy;

/**
 * Icons (drawables) that the privacy rows show, read through this holder; each is the R value of that resource.
 */
public final class PrivacyResourceIds {
    /**
     * Field names drop the privacy_ prefix of the drawable files; for example, calendar reads
     * R.drawable.privacy_calendar. Search by the file name with the prefix to find a use.
     */
    public static final int calendar = R.drawable.privacy_calendar;
    public static final int camera = R.drawable.privacy_camera;
    public static final int contacts = R.drawable.privacy_contacts;
    public static final int devicePhoneNumber = R.drawable.privacy_device_phone_number;
    public static final int fileManager = R.drawable.privacy_file_manager;
    public static final int fingerprint = R.drawable.privacy_fingerprint;
    public static final int fullWipe = R.drawable.privacy_full_wipe;
    public static final int location = R.drawable.privacy_location;
    public static final int lockDevice = R.drawable.privacy_lock_device;
    public static final int network = R.drawable.privacy_network;
    public static final int notification = R.drawable.privacy_notification;
    public static final int personalApplications = R.drawable.privacy_personal_applications;
    public static final int personalEmail = R.drawable.privacy_personal_email;
    public static final int phone = R.drawable.privacy_phone;
    public static final int photoGallery = R.drawable.privacy_photo_gallery;
    public static final int remoteControl = R.drawable.privacy_remote_control;
    public static final int resetPassword = R.drawable.privacy_reset_password;
    public static final int smsUsage = R.drawable.privacy_sms_usage;
    public static final int storage = R.drawable.privacy_storage;
    public static final int textMessages = R.drawable.privacy_text_messages;
    public static final int unenrollDevice = R.drawable.privacy_unenroll_device;

    /**
     * No instances are made; the class only holds the ids.
     */
    private PrivacyResourceIds() {
    }
}
