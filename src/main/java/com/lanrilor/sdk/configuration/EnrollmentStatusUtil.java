/*
 * Asks the server's status endpoint whether this device is enrolled. fetchStatusResponse takes an
 * MDMStatusV1Message from Koin with uid, device UID and group id, sends it, and records a flag in
 * the SDK preferences on HTTP 500. isDeviceEnrolled fetches once more after DeviceNotFound when
 * the named agent package is not enrolled. It treats every status except UnEnrolled and
 * DeviceNotFound as enrolled, and reports a negative result through the preference error reporter.
 */
package com.lanrilor.sdk.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.Preconditions;
import com.lanrilor.net.MDMStatusV1Message;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ReportAdapterUtils;

import org.koin.java.KoinJavaComponent;

import java.net.MalformedURLException;

import static org.koin.core.parameter.DefinitionParametersKt.parametersOf;

public final class EnrollmentStatusUtil {

    public static MDMStatusV1Message.Response fetchStatusResponse(String uid, String groupId, Context context) {
        String imei = LanriLorDevice.getAwDeviceUid(context);
        // The parameters go to Koin in the order uid, device UID, groupId.
        MDMStatusV1Message message = (MDMStatusV1Message)KoinJavaComponent.inject(MDMStatusV1Message.class, null, () -> {
            return parametersOf(uid, imei, groupId);
        }).getValue();

        try {
            message.send();
        } catch (MalformedURLException e) {
            // Only MalformedURLException is rethrown, wrapped as an unchecked exception.
            throw new IllegalArgumentException("could not call mdm status", e);
        }

        // The flag is set but never cleared here, and apply() writes it asynchronously.
        if (message.getResponseStatusCode() == 500) {
            SharedPreferences prefs = SdkContextHolder.getSDKContext().getPreferences();
            prefs.edit().putBoolean("MDMEnrollmentInternalServerError", true).apply();
        }

        return message.getResponse();
    }

    public static boolean isDeviceEnrolled(String uid, String groupId, Context context) {
        Preconditions.requireNonNull(context);
        MDMStatusV1Message.Response response = fetchStatusResponse(uid, groupId, context);
        // At most one repeat fetch happens, and its response replaces the first.
        if (response.enrollmentStatus == MDMStatusV1Message.Response.EnrollmentStatus.DeviceNotFound && !SDKManager.isEnrolledAnchorAppPackage(context, "com.lanrilor.androidagent")) {
            AppLogger.infoWithTag("SDKClearApp", "app status endpoint return = 200 + empty checking again");
            response = fetchStatusResponse(uid, groupId, context);
            AppLogger.infoWithTag("SDKClearApp", "app status endpoint return second check returns = " + response.enrollmentStatus);
        }

        // Any status other than these two, including ones not listed, counts as enrolled.
        boolean enrolled = response.enrollmentStatus != MDMStatusV1Message.Response.EnrollmentStatus.UnEnrolled && response.enrollmentStatus != MDMStatusV1Message.Response.EnrollmentStatus.DeviceNotFound;
        AppLogger.infoWithTag("EnrollmentStatusUtil", "EnrollmentStatus returned by status endpoint: " + response.enrollmentStatus);
        if (!enrolled) {
            SharedPreferences preferences = SdkContextHolder.getSDKContext().getPreferences();
            // The response goes into the report through its toString, with the host and group id
            // taken from preferences.
            String reason = String.format("Enrollment status: %s, server url: %s, group id: %s", response, preferences.getString("host", ""), preferences.getString("groupId", ""));
            ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.APP_STATUS_ENDPOINT, reason);
        }

        AppLogger.infoWithTag("SDKClearApp", "isDeviceEnrolled = " + enrolled);
        return enrolled;
    }
}
