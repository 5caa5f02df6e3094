package com.lanrilor.core;

/**
 * String resources that the code reads through this holder; each is the R value of that resource.
 */
public final class StringIds {
    /**
     * Ids only; the text is picked for the device locale when it is resolved.
     */
    public static final int cancelLabel = R.string.cancelLabel;
    public static final int deleteAccountDialogMessage = R.string.deleteAccountDialogMessage;
    public static final int deleteAccountDialogNegative = R.string.deleteAccountDialogNegative;
    public static final int deleteAccountDialogPositive = R.string.deleteAccountDialogPositive;
    public static final int deleteAccountDialogTitle = R.string.deleteAccountDialogTitle;
    public static final int deleteAccountProgressMessage = R.string.deleteAccountProgressMessage;
    public static final int groupIdLabel = R.string.groupIdLabel;
    public static final int hostLabel = R.string.hostLabel;
    public static final int httpAuthDialogTitle = R.string.httpAuthDialogTitle;
    public static final int identityLabel = R.string.identityLabel;
    public static final int infoTitle = R.string.infoTitle;
    public static final int launchLabel = R.string.launchLabel;
    public static final int managedByLabel = R.string.managedByLabel;
    public static final int proceedLabel = R.string.proceedLabel;
    public static final int sdkErrorWithCode = R.string.sdkErrorWithCode;
    /**
     * The field name differs from the resource name settings_fetch_failed, so searching by one
     * name misses the other.
     */
    public static final int settingsFetchFailed = R.string.settings_fetch_failed;
    public static final int settingsFetched = R.string.settingsFetched;
    public static final int supportLabel = R.string.supportLabel;
    public static final int upgradeTitle = R.string.upgradeTitle;

    /**
     * Private constructor: the class only holds ids.
     */
    private StringIds() {
    }
}
