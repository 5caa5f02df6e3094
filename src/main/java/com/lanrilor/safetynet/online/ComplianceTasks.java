/*
 * Runs an online device-integrity check and reports the outcome through ResultCallback.
 * startAttestation checks connectivity and Google Play services, fetches a nonce from the server
 * with GenerateNonceMessage, then passes it to the SafetyNet attest call. The attest Task's
 * listeners queue a follow-up on HttpRequestHelper. Any path that reaches the server ends in
 * verifyResponse, which posts either the JWS result or a numeric error code with
 * VerifyResponseMessage and turns the reply into onDeviceCompromised or onAttestationStatus. The
 * context, host, key and callback are set once in the constructor and shared by every step.
 */
package com.lanrilor.safetynet.online;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.util.NetworkUtility;
import com.lanrilor.util.AppLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.taskqueue.HttpRequestHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class ComplianceTasks
{
    private Context context;
    private String serverHost;
    /**
     * Secret key given to both message classes, which wrap it in an HMACHeader with the package
     * name and device uid.
     */
    private byte[] hmacKey;
    /**
     * Called from whichever thread runs verifyResponse: the caller of startAttestation for early
     * failures, or the task posted to HttpRequestHelper after attest completes.
     */
    private ResultCallback callback;

    public ComplianceTasks(Context context, String serverHost, byte[] hmacKey, ResultCallback callback)
    {
        this.context = context;
        this.serverHost = serverHost;
        this.hmacKey = hmacKey;
        this.callback = callback;
    }

    /**
     * Sends GenerateNonceMessage on the current thread and returns the nonce as UTF-8 bytes, or
     * null. A non-200 status, a bad URL or an empty nonce (a reply without a Nonce field reads as
     * "") reports code 7 to the server through verifyResponse before returning null. A null return
     * therefore means the failure was already reported.
     */
    private byte[] requestNonce()
    {
        byte[] nonce = null;
        try
        {
            GenerateNonceMessage generateNonceMessage = new GenerateNonceMessage(LanriLorDevice.getAwDeviceUid(context),
                    context.getPackageName(), serverHost, hmacKey);
            generateNonceMessage.send();
            if (generateNonceMessage.getResponseStatusCode() == HttpURLConnection.HTTP_OK
                    && !TextUtils.isEmpty(generateNonceMessage.getNonce()))
            {
                nonce = generateNonceMessage.getNonce().getBytes("UTF8");
            }
            else
            {
                AppLogger.error("SafetyNetAttestation", "Couldn't fetch nonce from server " + generateNonceMessage.getErrorMessage());
                verifyResponse(null, 7);
            }
        }
        catch (MalformedURLException | UnsupportedEncodingException e)
        {
            AppLogger.error("SafetyNetAttestation", "Exception in nonce generation", e);
            verifyResponse(null, 7);
        }
        return nonce;
    }


    /**
     * Translates a non-success isGooglePlayServicesAvailable status into this flow's code, e.g.
     * SERVICE_DISABLED becomes 3 and SERVICE_UPDATING becomes 5. Any other status is logged and
     * becomes 0, which is still sent as an ErrorCode because only -1 counts as no error.
     */
    private int mapPlayServicesError(int errCode)
    {
        int mappedErrorCode;
        switch (errCode)
        {
            case ConnectionResult.SERVICE_MISSING:
                mappedErrorCode = 2;
                break;
            case ConnectionResult.SERVICE_UPDATING:
                mappedErrorCode = 5;
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                mappedErrorCode = 6;
                break;
            case ConnectionResult.SERVICE_DISABLED:
                mappedErrorCode = 3;
                break;
            case ConnectionResult.SERVICE_INVALID:
                mappedErrorCode = 4;
                break;
            default:
                AppLogger.error("SafetyNetAttestation", "Unknown error code " + errCode);
                mappedErrorCode = 0;
                break;
        }
        return mappedErrorCode;
    }

    /**
     * Task listeners added without an executor run on the main thread, so the server call is
     * posted to HttpRequestHelper rather than made here; the JWS string is captured in a final
     * local for the lambda.
     */
    private void handleAttestationResponse(SafetyNetApi.AttestationResponse attestationResponse)
    {
        final String result = attestationResponse.getJwsResult();
        HttpRequestHelper.getInstance().post("SafetyNetOnlineAttestation", () -> verifyWithServer(result));
    }

    /**
     * An ApiException (its status logged by name) gives code 8; any other exception gives 0. The
     * code is copied to a final local so the lambda can capture it, and reporting is posted the
     * same way as the success path.
     */
    private void handleFailure(Exception e)
    {
        int errorCode = 0;
        if (e instanceof ApiException)
        {
            ApiException apiException = (ApiException) e;
            AppLogger.error("SafetyNetAttestation", "Google API Exception: " +
                    CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
            errorCode = 8;
        }
        else
        {
            // A different, unknown type of error occurred.
            AppLogger.error("SafetyNetAttestation", "ERROR! " + e.getMessage());
        }
        final int finalErrorCode = errorCode;
        HttpRequestHelper.getInstance().post("SafetyNetOnlineAttestation", () -> reportErrorCode(finalErrorCode));
    }

    private OnSuccessListener<SafetyNetApi.AttestationResponse> successListener
            = this::handleAttestationResponse;

    private OnFailureListener failureListener
            = this::handleFailure;

    /**
     * A null JWS result is sent as error code 8; otherwise -1 marks no error so the statement
     * itself is posted.
     */
    private void verifyWithServer(String result)
    {
        verifyResponse(result, result != null ? -1 : 8);
    }

    private void reportErrorCode(int errorCode)
    {
        verifyResponse(null, errorCode);
    }

    /**
     * Verifies the attestation statement if available or report error code, if any, to the console.
     * @param errCode The error code to be reported to the console.
     */
    private void verifyResponse(String attestationStatement, int errCode)
    {
        // Sends synchronously. A 200 reply calls onDeviceCompromised with the server's status code
        // when IsDeviceCompromised is true, else onAttestationStatus(-1). A non-200 reply or a bad
        // URL gives onAttestationStatus(9). The errCode passed in only reaches the server, never
        // the callback.
        try
        {
            AppLogger.info("SafetyNetAttestation", "Verifying response");
            VerifyResponseMessage verifyResponseMessage = new VerifyResponseMessage(
                    LanriLorDevice.getAwDeviceUid(context), context.getPackageName(), attestationStatement, errCode,
                    serverHost, hmacKey);
            verifyResponseMessage.send();
            if (verifyResponseMessage.getResponseStatusCode() == HttpURLConnection.HTTP_OK)
            {
                if (verifyResponseMessage.isDeviceCompromised())
                {
                    int compromisedStatusCode = verifyResponseMessage.getCompromisedStatusCode();
                    AppLogger.error("SafetyNetAttestation", "Console reported device compromised with code = "
                            + compromisedStatusCode);
                    callback.onDeviceCompromised(compromisedStatusCode);
                }
                else
                {
                    AppLogger.info("SafetyNetAttestation", "Console reported device is not compromised");
                    callback.onAttestationStatus(-1);
                }
            }
            else
            {
                AppLogger.warn("SafetyNetAttestation",
                        "Couldn't verify response on server " + verifyResponseMessage.getErrorMessage());
                callback.onAttestationStatus(
                        9
                );
            }
        }
        catch (MalformedURLException e)
        {
            AppLogger.error("SafetyNetAttestation", "Malformed URL exception on response verification", e);
            callback.onAttestationStatus(
                    9
            );
        }
    }

    /**
     * The core function which triggers the process of compliance check with SafetyNetAPI. Broadly it consists of three
     *  steps:
     *  1. Fetch a 'nonce value' from AW server
     *  2. Send the generated nonce to SafetyNet and get an 'attestation statement'
     *  3. Send the received 'attestation statement' to AW server to verify
     */
    public void startAttestation(String nonce)
    {
        // Without a network, code 1 goes straight to the callback and the server is not contacted.
        if (!NetworkUtility.isNetworkConnected(context))
        {
            AppLogger.error("SafetyNetAttestation", "Error while performing SafetyNet Attestation due to network connectivity");
            callback.onAttestationStatus(1);
            return;
        }
        // A status other than SUCCESS is mapped and reported to the server, e.g.
        // SERVICE_VERSION_UPDATE_REQUIRED is sent as ErrorCode 6, and attestation stops.
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (errorCode != ConnectionResult.SUCCESS)
        {
            AppLogger.error("SafetyNetAttestation", "Error with Google Play Service version");
            verifyResponse(null, mapPlayServicesError(errorCode));
            return;
        }
        byte[] nonceData;

        AppLogger.info("SafetyNetAttestation", "Generating nonce");
        nonceData = requestNonce();
        if (nonceData != null)
        {
            AppLogger.info("SafetyNetAttestation", "Begin SafetyNet Attestation");
            // The server's nonce bytes are the nonce. The string argument of startAttestation is
            // passed as attest's second parameter, which the SafetyNet API takes as the API key.
            Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(context).attest(nonceData, nonce);
            task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
        }
    }

    public interface ResultCallback
    {
        /**
         * Called when the console reports the device as compromised.
         * @param status The compromised status code reported by the console.
         */
        void onDeviceCompromised(int status);

        /**
         * Called with -1 when the console reports the device as not compromised, or with an error code
         *  when the attestation could not be performed or verified.
         * @param errorCode -1 or the error code.
         */
        void onAttestationStatus(int errorCode);
    }
}
