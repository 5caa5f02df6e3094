/*
 * Requests the version 1 device status resource and turns its reply into a Response object.
 * getServerAddress builds an https address from the server host plus a uid-specific status path.
 * onResponse receives the body and rebuilds the response field from scratch on every call. A 200
 * reply with a non-empty body is read by parseStatuses as a JSON array of setting/value pairs, and
 * three of those settings go to exact-match parsers that map the console's numeric strings onto
 * the nested enums. Callers read the result through getResponse.
 */
package com.lanrilor.net;

import android.text.TextUtils;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.util.AppLogger;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MDMStatusV1Message version 1 of the mdm status resource
 *
 * See {@link MDMStatusV2Message}
 */
@Deprecated
public class MDMStatusV1Message extends HttpGetMessage {

    private static final String TAG = "MDMStatusV1Message";

    /**
     * Fixed at construction: uid "abc" gives
     * /deviceservices/awmdmsdk/v1/platform/5/uid/abc/status. String.format inserts the uid as
     * given, without encoding.
     */
    private final String statusPath;
    private final String serverHost;
    /**
     * Replaced by a new Response at the start of each onResponse, so no field survives from an
     * earlier reply. It is never null, because the constructor also creates one.
     */
    private Response response;

    /**
     * Create a new mdm status version 1 message
     *
     * @param serverHost the host portion of the destination, ex: localhost or server.example
     */
    public MDMStatusV1Message(String agentSettingsUrl, String uid, String serverHost) {
        super(agentSettingsUrl);

        this.serverHost = serverHost;
        this.statusPath = String.format("/deviceservices/awmdmsdk/v1/platform/5/uid/%s/status", uid);

        response = new Response();
    }

    @Override
    public ServerAddress getServerAddress() {
        ServerAddress serverAddress = ServerAddress.parse(serverHost, true);
        serverAddress.setPath(this.statusPath);

        return serverAddress;
    }

    @Override
    public void onResponse(byte[] payload) {
        // Decodes with the platform default charset.
        String responseData = new String(payload);

        response = new Response();
        int status = getResponseStatusCode();

        // Any status other than 200 is only logged. The fresh Response then keeps enrollmentStatus
        // Unknown, with complianceStatus, managedBy and both strings null and managed false.
        if(status == HttpURLConnection.HTTP_OK) {

            if(TextUtils.isEmpty(responseData)) {

                // an empty 200 response with the x-aw-version header means the device was not found
                if(hasVersionHeader()) {
                    response.enrollmentStatus = Response.EnrollmentStatus.DeviceNotFound;
                }

                // These two are set whether or not the header is present. Without the header,
                // enrollmentStatus stays Unknown from the Response constructor.
                response.complianceStatus = Response.ComplianceStatus.Unknown;
                response.managedBy = Response.ManagedBy.Unknown;
            } else {
                parseStatuses(responseData);
            }

        } else {
            AppLogger.errorWithTag(TAG, "server returned http status " + status);
        }

        response.enrollmentStatus.name();
    }

    /**
     * Check if the request succeeded by checking the header we expect
     *
     * @return true a valid version header and value is not empty, false otherwise
     */
    protected boolean hasVersionHeader() {
        // True only when the x-aw-version header value is non-empty. onResponse uses this to tell
        // an empty 200 for a missing device, which becomes DeviceNotFound, from any other empty
        // 200.
        return !getHeaderValue("x-aw-version").isEmpty();
    }

    /**
     * Parse the JSON response from the server
     *
     * @param statusJson json payload from server
     */
    private void parseStatuses(final String statusJson) {

        try {
            // Expects a top-level array such as
            // [{"DeviceSetting":"EnrollmentStatus","SettingValue":"4"}], which ends with
            // enrollmentStatus Enrolled. A top-level object or other text throws JSONException.
            JSONArray appList = new JSONArray(statusJson);
            final int numElements = appList.length();

            for (int index = 0; index < numElements; ++index) {
                final JSONObject element = appList.getJSONObject(index);
                // getString throws when either key is missing, which stops the loop at that
                // element. Settings already applied from earlier elements stay in place.
                String deviceSetting = element.getString("DeviceSetting");
                String settingValue = element.getString("SettingValue");

                // Setting names match ignoring case, and unknown names are skipped. If a name
                // appears twice, the later element wins.
                if("ismanaged".equalsIgnoreCase(deviceSetting)) {
                    // parseBoolean ignores case, so only "true" in any case gives true; any other
                    // text gives false.
                    response.managed = Boolean.parseBoolean(settingValue.toLowerCase());
                } else if("enrollmentstatus".equalsIgnoreCase(deviceSetting)) {
                    parseEnrollmentStatus(settingValue);
                } else if("compliancestatus".equalsIgnoreCase(deviceSetting)) {
                    parseComplianceStatus(settingValue);
                } else if("devicelocationgroup".equalsIgnoreCase(deviceSetting)) {
                    response.deviceLocationGroup = settingValue;
                } else if("groupcode".equalsIgnoreCase(deviceSetting)) {
                    response.groupCode = settingValue;
                } else if("managedby".equalsIgnoreCase(deviceSetting)) {
                    parseManagedBy(settingValue);
                }
            }

        } catch (JSONException exception) {
            AppLogger.errorThrowable("could not parse json payload from status endpoint", exception);
            // On any parse error the three enum fields go back to Unknown. managed,
            // deviceLocationGroup and groupCode keep whatever earlier elements set.
            response.enrollmentStatus = Response.EnrollmentStatus.Unknown;
            response.complianceStatus = Response.ComplianceStatus.Unknown;
            response.managedBy = Response.ManagedBy.Unknown;
        }
    }

    /**
     * Parse and set the correct compliance status
     *
     * Default to ComplianceStatus.Unknown if we get a value from the console that we dont understand
     */
    private void parseComplianceStatus(String complianceStatus) {

        // Values are compared exactly, so "3" gives Compliant but " 3" or "03" fall through to
        // Unknown with a log line. The chain covers all twelve ComplianceStatus constants.
        if(Response.ComplianceStatus.Unknown.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.Unknown;
        } else if(Response.ComplianceStatus.Allowed.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.Allowed;
        } else if(Response.ComplianceStatus.Blocked.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.Blocked;
        } else if(Response.ComplianceStatus.Compliant.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.Compliant;
        } else if(Response.ComplianceStatus.NonCompliant.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.NonCompliant;
        } else if(Response.ComplianceStatus.NotAvailable.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.NotAvailable;
        } else if(Response.ComplianceStatus.NotApplicable.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.NotApplicable;
        } else if(Response.ComplianceStatus.PendingComplianceCheck.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.PendingComplianceCheck;
        } else if(Response.ComplianceStatus.PendingComplianceCheckForAPolicy.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.PendingComplianceCheckForAPolicy;
        } else if(Response.ComplianceStatus.RegistrationActive.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.RegistrationActive;
        } else if(Response.ComplianceStatus.RegistrationExpired.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.RegistrationExpired;
        } else if(Response.ComplianceStatus.Quarantined.value.equals(complianceStatus)) {
            response.complianceStatus = Response.ComplianceStatus.Quarantined;
        } else {
            response.complianceStatus = Response.ComplianceStatus.Unknown;
            AppLogger.errorWithTag(TAG, "unknown compliance status from server: " + complianceStatus);
        }
    }

    /**
     * Parse and set the correct manager by status
     *
     * Default to ManagedBy.Unknown if we get a value from the console that we dont understand
     */
    private void parseManagedBy(String managerBy) {

        boolean foundStatus = false;
        // Walks the constants in declaration order and stops at the first whose value equals the
        // input. The values are distinct, so "6" maps only to Offline, and a null input matches
        // nothing.
        for(Response.ManagedBy managedByStatus : Response.ManagedBy.values()) {
            if(managedByStatus.value.equals(managerBy)) {
                response.managedBy = managedByStatus;
                foundStatus = true;
                break;
            }
        }

        if(!foundStatus) {
            response.managedBy = Response.ManagedBy.Unknown;
            AppLogger.errorWithTag(TAG, "unknown managed by status " + managerBy);
        }
    }

    /**
     * Parse and set the correct enrollment status
     *
     * Default to EnrollmentStatus.Unknown if we get a value from the console that we dont understand
     */
    public void parseEnrollmentStatus(final String statusString) {

        // This method is public, so a caller can also write a value straight into the current
        // response. The chain covers every constant except DeviceNotFound. So "1000000" from the
        // server, or an unlisted number such as "14", ends as Unknown and is logged.
        if(Response.EnrollmentStatus.Unknown.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.Unknown;
        } else if(Response.EnrollmentStatus.Discovered.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.Discovered;
        } else if(Response.EnrollmentStatus.Registered.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.Registered;
        } else if(Response.EnrollmentStatus.EnrollmentInProgress.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.EnrollmentInProgress;
        } else if(Response.EnrollmentStatus.Enrolled.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.Enrolled;
        } else if(Response.EnrollmentStatus.EnterpriseWipePending.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.EnterpriseWipePending;
        } else if(Response.EnrollmentStatus.DeviceWipePending.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.DeviceWipePending;
        } else if(Response.EnrollmentStatus.Retired.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.Retired;
        } else if(Response.EnrollmentStatus.UnEnrolled.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.UnEnrolled;
        } else if(Response.EnrollmentStatus.StandaloneCatalog.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.StandaloneCatalog;
        } else if(Response.EnrollmentStatus.Blacklisted.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.Blacklisted;
        } else if(Response.EnrollmentStatus.PendingAgent.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.PendingAgent;
        } else if(Response.EnrollmentStatus.PendingEnrollment.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.PendingEnrollment;
        } else if(Response.EnrollmentStatus.UnEnrolledByFeedbackService.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.UnEnrolledByFeedbackService;
        } else if (Response.EnrollmentStatus.RelinquishOwnershipPending.value.equals(statusString)) {
            response.enrollmentStatus = Response.EnrollmentStatus.RelinquishOwnershipPending;
        } else {
            response.enrollmentStatus = Response.EnrollmentStatus.Unknown;
            AppLogger.errorWithTag(TAG, "unknown enrollment status from server: " + statusString);
        }
    }

    /**
     * Returns the object that onResponse filled in. Before any reply, it is the constructor's
     * Response with only enrollmentStatus set.
     */
    public Response getResponse() {
        return response;
    }

    /**
     * Holds response data from the server
     */
    public static class Response {

        public EnrollmentStatus enrollmentStatus;
        public ComplianceStatus complianceStatus;
        public String groupCode;
        public String deviceLocationGroup;
        public ManagedBy managedBy;
        public boolean managed;

        /**
         * Only enrollmentStatus gets a default. complianceStatus and managedBy stay null until a
         * reply sets them, so toString and callers must allow for null.
         */
        public Response() {
            this.enrollmentStatus = EnrollmentStatus.Unknown;
        }

        /**
         * Summary of the enrollment status value and the managed by status
         */
        @Override
        public String toString() {
            // Prints the numeric value, such as "4" for Enrolled, and the managedBy constant name,
            // or null when managedBy was never set.
            return "MDMStatusV1Message " + enrollmentStatus.value + " mangedBy:" + managedBy;
        }

        /**
         * Enumerates possible enrollment statuses
         */
        public enum EnrollmentStatus {
            Unknown("0"), Discovered("1"), Registered("2"), EnrollmentInProgress("3"), Enrolled("4"),
            EnterpriseWipePending("5"), DeviceWipePending("6"), Retired("7"), UnEnrolled("8"), StandaloneCatalog("9"),
            Blacklisted("10"), PendingAgent("11"), PendingEnrollment("12"), UnEnrolledByFeedbackService("13"),
            /**
             * The numbers jump from 13 to 17; 14 to 16 have no constant.
             */
            RelinquishOwnershipPending("17"),

            /*
             * custom value, we will set this value on our own, the server does not send this back
             */
            DeviceNotFound("1000000");

            /**
             * The parse methods of the enclosing class compare this against the console's
             * SettingValue. They can read this private field because the enum is nested.
             */
            private String value;

            EnrollmentStatus(String value) {
                this.value = value;
            }

            /**
             * Check if the status is Enrolled, EnrollmentInProgress or PendingAgent
             *
             * @return true if it is one of those, false other wise
             */
            public boolean isActiveEnrollment() {
                // Reference comparison is enough because enum constants are singletons.
                return this == Enrolled || this == EnrollmentInProgress || this == PendingAgent ;
            }
        }

        /**
         * Enumerates possible compliance statuses
         */
        public enum ComplianceStatus {
            Unknown("0"), Allowed("1"),Blocked("2"),Compliant("3"), NonCompliant("4"), NotAvailable("5"),
            NotApplicable("6"), PendingComplianceCheck("7"), PendingComplianceCheckForAPolicy("8"),
            RegistrationActive("9"), RegistrationExpired("10"), Quarantined("11");

            private String value;

            ComplianceStatus(String value) {
                this.value = value;
            }
        }

        /**
         * Enumerates possible managed by  statuses
         */
        public enum ManagedBy {
            /**
             * Each constant uses the two-argument constructor, so every one carries a resource id
             * in level.
             */
            Unknown("0", ResourceIdsR.managedByUnknown), MDM("1", ResourceIdsR.managedByMdm), Workspace("2", ResourceIdsR.managedByWorkspace),
            AppCatalog("3", ResourceIdsR.managedByAppCatalog), AppLevel("4", ResourceIdsR.managedByAppLevel), VmWorkspace("5", ResourceIdsR.managedByVmWorkspace),
            Offline("6", ResourceIdsR.managedByOffline);

            private String value;
            private int level;

            ManagedBy(String value) {
                this.value = value;
            }

            /**
             * Constructor for enums
             *
             * @param value the string value of the enum
             * @param stringLevel the resource id for the enum
             */
            ManagedBy(String value, int stringLevel) {
                // Delegates so that value is set in one place, then stores the resource id.
                this(value);
                this.level = stringLevel;
            }

            /**
             * Get the resource id for this enum
             *
             * @return 0 if no resource id is associated with the enum
             */
            public int getLevel() {
                return level;
            }
        }

    }
}
