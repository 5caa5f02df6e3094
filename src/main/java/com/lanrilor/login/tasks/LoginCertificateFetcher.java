/*
 * Fetches a certificate for one alias by posting a signed certificate request to the server and
 * acting on the reply type. The constructor gathers its inputs from the Koin container and the
 * given details and builds the request once; call and fetchCertificate then send that same
 * request. A SCEP reply is stored as an enrollment and handed to the SCEP fetcher. Any other valid
 * reply is returned as JSON together with a migrated fetch response. Failures come back as FAILURE
 * results with code -1 or -5 rather than as exceptions.
 */
package com.lanrilor.login.tasks;

import android.content.Context;
import android.util.Log;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.sdk.certificate.CertificateFetchDetails;
import com.lanrilor.sdk.certificate.CertificateFetchResult;
import com.lanrilor.sdk.certificate.CertificateProvider;
import com.lanrilor.sdk.certificate.CertificateResponseType;
import com.lanrilor.sdk.certificate.SCEPCertificateFetcher;
import com.lanrilor.sdk.certificate.SDKCertRequestMessage;
import com.lanrilor.sdk.certificate.scep.SCEPEnrollmentDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.storage.CertificateMigrator;
import com.lanrilor.storage.ScepEnrollmentStore;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

public class LoginCertificateFetcher implements Callable<CertificateFetchResult> {
    /**
     * Built once by buildRequest in the constructor; every fetchCertificate call resends this same
     * object.
     */
    private SDKCertRequestMessage certRequest;

    private String certificateId;
    private String certificateType;
    private boolean forceRefresh;
    private String serverUrl;
    private byte[] hmacKey;
    private String deviceUid;
    private String packageName;
    private Context context;
    private String certAlias;
    /**
     * Looked up lazily from Koin on the first SCEP reply and reused after that.
     */
    private CertificateProvider certificateFetcher;

    public LoginCertificateFetcher(CertificateFetchDetails certificateFetchDetails, boolean refresh) {
        // The Context and the SDK data model come from the Koin container, so the container must
        // be started before this object is constructed.
        context = org.koin.java.KoinJavaComponent.get(Context.class);
        certificateId = certificateFetchDetails.getCertificateIssuer();
        certificateType = certificateFetchDetails.getIssuerToken();
        SDKDataModel sdkDataModel = org.koin.java.KoinJavaComponent.get(SDKDataModel.class);
        serverUrl = sdkDataModel.getServerUrl();
        hmacKey = sdkDataModel.getHmacSecret();
        deviceUid = LanriLorDevice.getAwDeviceUid(this.context);
        packageName = context.getPackageName();
        certAlias =  certificateFetchDetails.getIdentifier();
        forceRefresh = refresh;
        buildRequest();
    }

    /**
     * Normalizes the server URL, then signs the request. A value without an http prefix, such as a
     * bare host, gets the https scheme prepended before parsing.
     */
    private void buildRequest(){
        if ((!serverUrl.startsWith("http")) && (!serverUrl.startsWith("https"))) {
            serverUrl = "https://" + serverUrl;
        }
        certRequest = new SDKCertRequestMessage("", certificateId,
                certificateType, ServerAddress.parse(serverUrl, false));
        com.lanrilor.net.HMACHeader.Builder builder = new com.lanrilor.net.HMACHeader.Builder();
        builder.setBody(hmacKey);
        builder.setGroupId(packageName);
        builder.setDeviceUid(deviceUid);
        builder.setIfModifiedSince("Thu, 01 Jan 1970 00:00:01 GMT");
        HMACHeader hmac = builder.build();
        // When the builder returns null, the request is left without an HMAC header and is sent
        // that way.
        if(hmac != null) {
            hmac.setBodyWithType(certRequest.getPostData(), certRequest.getContentType());
            certRequest.setHMACHeader(hmac);
        }
    }

    /**
     * Lets the fetch be submitted to an executor; it only delegates to fetchCertificate.
     */
    @Override
    public CertificateFetchResult call() throws Exception {
        return fetchCertificate();
    }

    public CertificateFetchResult fetchCertificate() {
        if (!NetworkUtility.isNetworkConnected(context)) {
            AppLogger.debugWithTag("FetchCertificateTask", "No internet connectivity");
            return new CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -1, null, null);
        }

        try {
            certRequest.send();
            // Both a valid parse and HTTP 200 are required; anything else is reported as code -1,
            // the same code used when offline.
            if(certRequest.isValid() && certRequest.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                if(certRequest.getResponseType() == CertificateResponseType.SCEP) {
                    SCEPEnrollmentDataModel model = new SCEPEnrollmentDataModel.Builder(certRequest.getUrl(),
                            certRequest.getChallenge(), certRequest.getSubjectName())
                            .setSubjectAlternativeName(certRequest.getSubjectAlternateName())
                            .setKeySize(certRequest.getKeySize())
                            .setKeyType(certRequest.getKeyType())
                            .setKeyUsageFlags(certRequest.getKeyUsage()).build();
                    // The enrollment is saved under the alias before the SCEP fetcher, which
                    // receives only that alias, is called; forceRefresh is passed through to the
                    // store.
                    org.koin.java.KoinJavaComponent.get(ScepEnrollmentStore.class).saveEnrollment(certAlias, model, forceRefresh);
                    if(certificateFetcher == null) {
                        certificateFetcher = org.koin.java.KoinJavaComponent.get(SCEPCertificateFetcher.class);
                    }
                    return certificateFetcher.fetchCertificate(certAlias);
                } else  {
                    // A non-SCEP reply succeeds only with a JSON body, which is returned both raw
                    // and converted by the migrator; without a body the code is -5.
                    if(certRequest.getJsonResponse() != null) {
                        AppLogger.debugWithTag("FetchCertificateTask", "Certificate fetch successful.");
                        return new CertificateFetchResult(CertificateFetchResult.Status.SUCCESS,
                                certRequest.getJsonResponse(), 0, null,
                                org.koin.java.KoinJavaComponent.get(CertificateMigrator.class).createFetchResponse(certAlias, certRequest.getJsonResponse()));
                    } else {
                        AppLogger.debugWithTag("FetchCertificateTask", "Certificate fetch json response not available.");
                        return new CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -5, null, null);
                    }
                }
            } else {
                return new CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -1, null, null);
            }

        } catch (Exception e) {
            // Any exception from sending or handling the reply is logged and returned as code -5.
            Log.e("FetchCertificateTask", "Exception when fetching certificate : " + e.getMessage(),e);
            return new CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -5, null, null);
        }
    }

}
