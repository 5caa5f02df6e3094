package com.lanrilor.privacy;

/**
 * String resources that the code reads through this holder; each is the R value of that resource.
 */
public final class PrivacyStrings {
    /**
     * Field names match the string resource names one for one, snake_case and camelCase alike. A
     * rename in the strings file needs the same rename here.
     */
    public static final int about_privacy_description = R.string.about_privacy_description;
    public static final int about_privacy_title = R.string.about_privacy_title;
    public static final int appDataChangeSubtitle = R.string.appDataChangeSubtitle;
    public static final int appDataChangeTitle = R.string.appDataChangeTitle;
    public static final int app_permission_description = R.string.app_permission_description;
    public static final int app_permission_title = R.string.app_permission_title;
    public static final int data_collected_description = R.string.data_collected_description;
    public static final int data_collected_title = R.string.data_collected_title;
    /**
     * data_sharing_on and data_sharing_off are the data-sharing question's yes and no buttons in
     * AWPrivacyMainActivity.
     */
    public static final int data_sharing_off = R.string.data_sharing_off;
    public static final int data_sharing_on = R.string.data_sharing_on;
    /**
     * This is used only when config.dataSharingTitle is null. The question's description falls
     * back to R.string.data_sharing_description directly.
     */
    public static final int data_sharing_title = R.string.data_sharing_title;
    public static final int deviceManagementChangeSubtitle = R.string.deviceManagementChangeSubtitle;
    public static final int deviceManagementChangeTitle = R.string.deviceManagementChangeTitle;
    public static final int deviceManagementTitle = R.string.deviceManagementTitle;
    public static final int device_management_description = R.string.device_management_description;
    public static final int device_management_title = R.string.device_management_title;
    public static final int enterprise_policy_title = R.string.enterprise_policy_title;
    public static final int gdprMdmData = R.string.gdprMdmData;
    public static final int howWeCanProtectYou = R.string.howWeCanProtectYou;
    public static final int notificationTabDataCollection = R.string.notificationTabDataCollection;
    public static final int notificationTabDeviceManagement = R.string.notificationTabDeviceManagement;
    public static final int notificationTabPermissions = R.string.notificationTabPermissions;
    public static final int privacyMainBody = R.string.privacyMainBody;
    public static final int privacy_policy_title = R.string.privacy_policy_title;
    public static final int privacy_title = R.string.privacy_title;
    public static final int whatWeCannotSee = R.string.whatWeCannotSee;
    public static final int whatWeCollect = R.string.whatWeCollect;

    /**
     * No instances are made; the class only holds the ids.
     */
    private PrivacyStrings() {
    }
}
