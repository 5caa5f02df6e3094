package com.lanrilor.core.compliance;

/**
 * String resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ComplianceResources {
    /**
     * Message ids shown for failed checks; the text is resolved later for the device locale.
     */
    public static final int appVersionComplianceDesc = R.string.appVersionComplianceDesc;
    public static final int emptyPatchMessage = R.string.emptyPatchMessage;
    public static final int inactivityComplianceDesc = R.string.inactivityComplianceDesc;
    public static final int offlineDisabled = R.string.offlineDisabled;
    public static final int offlineLimitExceeded = R.string.offlineLimitExceeded;
    public static final int osVersionMessage = R.string.osVersionMessage;
    public static final int securityPatchMessage = R.string.securityPatchMessage;

    /**
     * Private constructor: the class only holds ids.
     */
    private ComplianceResources() {
    }
}
