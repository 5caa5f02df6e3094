package com.lanrilor.sdk.context.awsdkcontext;

public final class SDKContextChecks {
    // Every launch configuration is accepted.
    public static boolean isValid(SdkContextController.LaunchConfig launchConfig) {
        return true;
    }
}
