/*
 * Decides whether policy signing applies and checks console responses against it. storeCertificate
 * saves a fetched chain in SDK preferences, and validateCertificateChain rebuilds it and checks
 * chain validity, CA intermediates, leaf key usage and revocation. validateNetworkResponse runs
 * that check, then verifies the ECDSA signature in the response headers over the body or the
 * request path, and retries once after refreshing the state. Failures are posted to the listeners
 * list, and a failed chain check wipes the stored certificate data.
 */
package com.lanrilor.bizlib.policysigning;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.gateway.ConsoleVersion;
import com.lanrilor.revocationcheck.RevocationCheckManager;
import com.lanrilor.revocationcheck.RevocationCheckResponse;
import com.lanrilor.sdk.AppMetaDataHelper;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.CertificateUtils;

import support.core.thread.MainThreadPoster;

import org.koin.java.KoinJavaComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PolicySigningHelper {
    /**
     * Every result posted to these listeners is a failure, since only non-SUCCESS results reach
     * dispatchResult.
     */
    private final List<PolicySigningListener> listeners = new ArrayList<>();

    public PolicySigningHelper() {
        //Do nothing.
    }

    private PolicySigningResult validateResponse(byte[] payload, String path, Map<String, List<String>> httpHeaders) {
        PolicySigningResult validationResult = verifySignature(payload, path, httpHeaders);
        if (validationResult != PolicySigningResult.SUCCESS) {
            dispatchResult(validationResult);
        }
        return validationResult;
    }

    /**
     * Writes one DER INTEGER: tag 0x02, one length byte, then the bytes; a single length byte is
     * DER's short form, valid for lengths up to 127.
     */
    private void constructDerFormat(final ByteArrayOutputStream outputStream, final byte[] integerArray) {
        outputStream.write(0x02);
        outputStream.write((byte) integerArray.length);
        outputStream.write(integerArray, 0, integerArray.length);
    }

    /**
     * Returns the stored leaf decoded from Base64, or null when none is stored or the stored
     * encoding is anything but Base64; verifySignature turns null into POLICY_SIGNING_CERT_EMPTY.
     */
    private byte[] getCertificate() {
        final SDKContext sdkContext = SdkContextHolder.getContext();
        final SharedPreferences preferences = sdkContext.getPreferences();
        String stringCertificate = preferences.getString("policy_signing_certificate", "");

        if(TextUtils.isEmpty(stringCertificate)) {
            return null;
        }

        String encoding = preferences.getString("policy_signing_cert_encoding", "");
        if ("Base64".equalsIgnoreCase(encoding)) {
            return Base64.decode(stringCertificate, Base64.DEFAULT);
        } else {
            return null;
        }
    }

    private void notifyListeners(PolicySigningResult result) {
        // Listeners run while the list's lock is held, so a listener that blocks holds up the
        // rest.
        synchronized (listeners) {
            for (PolicySigningListener listener : listeners) {
                listener.onResult(result);
            }
        }
    }

    private void dispatchResult(PolicySigningResult result) {
        MainThreadPoster.post(() -> notifyListeners(result));
    }

    private void setPolicySigningEnabled(boolean enabled) {
        final SDKContext sdkContext = SdkContextHolder.getContext();
        final SharedPreferences preferences = sdkContext.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("policy_signing_enabled", enabled);
        editor.apply();
    }

    /**
     * Returns false, meaning validate, only when signing is enabled, the caller is not the
     * certificate fetch, and the server matches the stored console host.
     */
    private boolean shouldSkipValidation(String serverHost, int port, Object caller) {
        if (!isPolicySigningEnabled()) {
            return true;
        }
        if (caller instanceof PolicySigningCheckMessage) {
            AppLogger.debugWithTag("PolicySigningHelper", "Skipping validation for PolicySigningCheckMessage");
            return true;
        }
        SDKContext sdkContext = SdkContextHolder.getContext();
        SharedPreferences preferences = sdkContext.getPreferences();
        // Any scheme prefix is removed, then the value splits on the colon into name and optional
        // port.
        String host = preferences.getString("host", "").replaceFirst("^\\w+://", "");
        String[] hostSplit = host.split(":");
        // Host names compare case-insensitively. A stored value without a port gives one part, so
        // every port on that host is validated; one ending in :8443 gives two parts, so only port
        // 8443 there is validated. Every other host is skipped.
        if ((serverHost.equalsIgnoreCase(hostSplit[0]) && hostSplit.length != 2) || (serverHost.equalsIgnoreCase(hostSplit[0]) && String.valueOf(port).equalsIgnoreCase(hostSplit[1]))) {
            return false;
        }
        return true;
    }

    /**
     * Turns a raw signature of two equal halves, r then s, into a DER SEQUENCE of two INTEGERs.
     * Example: 64 bytes give 32-byte halves; an r starting at 0x80 or above becomes 33 bytes, an s
     * with one leading zero then a byte below 0x80 becomes 31, so the length is 2 + 33 + 2 + 31 =
     * 68.
     */
    private byte[] toDerSignature(final byte[] signature) {
        int signatureLength = signature.length >> 1;
        byte[] r = toUnsignedInteger(signature, 0, signatureLength);
        byte[] s = toUnsignedInteger(signature, signatureLength, signatureLength);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(0x30);
        int sequenceLength = 2 + r.length + 2 + s.length;
        // Past 127 the length needs DER's long form, where 0x81 says one length byte follows, as
        // with 2 + 67 + 2 + 66 = 137.
        if (sequenceLength > 127) {
            outputStream.write(0x81);
        }
        outputStream.write((byte) sequenceLength);
        constructDerFormat(outputStream, r);
        constructDerFormat(outputStream, s);
        return outputStream.toByteArray();
    }

    private byte[] toUnsignedInteger(final byte[] signature, final int offset, final int length) {
        // A DER integer has no leading zero bytes, so an r or s that begins with zeros is shorter
        int start = offset;
        // Stops one byte short of the end, so an all-zero half still yields one byte.
        while (start < offset + length - 1 && signature[start] == 0) {
            start++;
        }
        int size = offset + length - start;
        byte[] integerPart;
        int index = 0;
        // A first byte of 0x80 or more would read as negative, so 0x00 is prepended: 00 00 9A 01
        // strips to 9A 01 and becomes 00 9A 01.
        if ((signature[start] & 0x80) != 0) {
            integerPart = new byte[size + 1];
            integerPart[0] = 0x00;
            index = 1;
        } else {
            integerPart = new byte[size];
        }

        System.arraycopy(signature, start, integerPart, index, size);
        return integerPart;
    }


    private PolicySigningResult verifySignature(byte[] payload, String path, Map<String, List<String>> httpHeaders) {
        byte[] message;
        String signature;
        int digestMethod = -1;

        String oid;
        try {
            // A missing OID header makes get return null, so the chained get(0) throws
            // NullPointerException, which maps to POLICY_SIGNING_OID_HEADER_MISSING.
            oid = httpHeaders.get("x-aw-policy-signature-oid").get(0);
        } catch (NullPointerException exception){
            AppLogger.errorWithTagAndThrowable("PolicySigningHelper", "Policy Signing Signature OID header missing.", exception);
            return PolicySigningResult.POLICY_SIGNING_OID_HEADER_MISSING;
        }
        // Only this OID selects digest method 0; any other value passes -1 to the verifier.
        if (oid.equalsIgnoreCase("1.2.840.10045.4.3.4")){
            digestMethod = 0;
        }

        byte[] certificate = getCertificate();
        if (certificate == null) {
            AppLogger.errorWithTag("PolicySigningHelper", "Certificate is null");
            return PolicySigningResult.POLICY_SIGNING_CERT_EMPTY;
        }

        // A body signature wins; only without one is the path signature checked, against the
        // lower-cased path bytes.
        if (httpHeaders.containsKey("x-aw-policy-signature")){
            signature = httpHeaders.get("x-aw-policy-signature").get(0);
            message = payload;
            AppLogger.debugWithTag("PolicySigningHelper", "Validating response");
        } else if (httpHeaders.containsKey("x-aw-policy-request-path-signature")){
            signature = httpHeaders.get("x-aw-policy-request-path-signature").get(0);
            message = path.toLowerCase().getBytes();
            AppLogger.debugWithTag("PolicySigningHelper", "Validating path");
        } else {
            AppLogger.errorWithTag("PolicySigningHelper", "Policy Signing Signature header missing.");
            return PolicySigningResult.POLICY_SIGNING_HEADER_MISSING;
        }

        byte[] signedBytes = Base64.decode(signature, 0);
        byte[] decodedSignature = toDerSignature(signedBytes);

        OpenSSLCryptUtil cryptUtil = KoinJavaComponent.get(OpenSSLCryptUtil.class);
        int result = cryptUtil.verifyEcdsaSignature(certificate, message, decodedSignature, digestMethod);

        // 1 maps to SUCCESS, 0 to SIGNATURE_VALIDATION_FAILED, and -1 or any other value to
        // FAILED.
        switch (result) {
            case 1:
                return PolicySigningResult.SUCCESS;
            case 0:
                AppLogger.errorWithTag("PolicySigningHelper", "Signature validation failed");
                return PolicySigningResult.POLICY_SIGNING_SIGNATURE_VALIDATION_FAILED;
            case -1:
                AppLogger.errorWithTag("PolicySigningHelper", "Signature validation returned error");
                return PolicySigningResult.FAILED;
            default:
                AppLogger.errorWithTag("PolicySigningHelper", "awVerifyEcdsaSignature returned unknown value");
                return PolicySigningResult.FAILED;
        }
    }

    /**
     * Returns 1 once the enabled flag is settled and 0 when it cannot be decided. An older console
     * or a checker result of 0 disables signing, checker result 1 enables it, and -1 returns 0
     * leaving the flag as it was.
     */
    public int refreshPolicySigningState() {
        if (!isPolicySigningSupported()) {
            return 1;
        }
        // Policy signing depends on the console version; check it before any network call.
        try {
            SDKContext sdkContext = SdkContextHolder.getContext();
            SharedPreferences preferences = sdkContext.getPreferences();
            ConsoleVersion consoleVersion = new ConsoleVersion(preferences.getString("console_version", ""));
            if (consoleVersion.compareTo(ConsoleVersion.REQUIRED_VERSION) >= 0) {
                // The checker fetches, stores and validates the chain; its boxed Integer result is
                // unboxed by this cast.
                int state = (int) KoinJavaComponent.get(PolicySigningStateChecker.class).call();
                if (state == 1) {
                    setPolicySigningEnabled(true);
                    return 1;
                } else if (state == 0) {
                    setPolicySigningEnabled(false);
                    return 1;
                } else {
                    return 0;
                }
            } else {
                setPolicySigningEnabled(false);
                return 1;
            }
        } catch (SDKContextException exception) {
            AppLogger.errorThrowable("PolicySigningHelper", exception);
            return 0;
        } catch (Exception e) {
            AppLogger.errorThrowable("PolicySigningHelper", e);
            throw new RuntimeException(e);
        }
    }

    public PolicySigningResult validateCertificateChain() {
        PolicySigningResult result = PolicySigningResult.SUCCESS;
        try {
            SDKContext sdkContext = SdkContextHolder.getContext();
            SharedPreferences preferences = sdkContext.getPreferences();

            int chainLength = preferences.getInt("policy_signing_cert_chain_length", 0);
            // This return leaves result at SUCCESS, so the finally block neither posts it again
            // nor clears stored data.
            if (chainLength < 1) {
                AppLogger.errorWithTag("PolicySigningHelper", "Certificate chain is empty");
                dispatchResult(PolicySigningResult.CERT_CHAIN_EMPTY);
                return PolicySigningResult.CERT_CHAIN_EMPTY;
            }

            String storedCertificates = preferences.getString("policy_signing_cert_chain", "");
            // storeCertificate puts a comma after every entry and split drops the trailing empty
            // string, so a,b,c, yields three certificates; this count, not the stored length,
            // sizes the array.
            String[] certificates = storedCertificates.split(",");
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            final int certCount = certificates.length;
            X509Certificate[] reconstructedChain = new X509Certificate[certCount];
            for (int index = 0; index < certCount; index++) {
                final byte[] certificateBytes = Base64.decode(certificates[index], Base64.DEFAULT);
                reconstructedChain[index] = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certificateBytes));
            }

            result = validatePolicySigningCertificate(reconstructedChain);
            if (result == PolicySigningResult.SUCCESS) {
                // A null revocation response is only logged and result stays SUCCESS; one whose
                // usage policy disallows use gives CERT_CHAIN_FAILED_REVOCATION_CHECK.
                RevocationCheckResponse revocationCheckResponse = KoinJavaComponent.get(RevocationCheckManager.class).checkRevocation(2, reconstructedChain);
                if (revocationCheckResponse != null) {
                    if (!revocationCheckResponse.getUsagePolicy().getAllowUsage()) {
                        AppLogger.errorWithTag("PolicySigningHelper", "Policy signing certs are revoked and cannot be used");
                        result = PolicySigningResult.CERT_CHAIN_FAILED_REVOCATION_CHECK;
                    }
                } else {
                    AppLogger.errorWithTag("PolicySigningHelper", "Certificate Revocation Check is not enabled in the config");
                }
            } else {
                dispatchResult(result);
            }
        } catch (CertificateException exception) {
            AppLogger.errorWithTagAndThrowable("PolicySigningHelper", "Policy signing certificate is not valid: ", exception);
            result = PolicySigningResult.BAD_CERTIFICATE;
            dispatchResult(result);
            return result;
        } finally {
            // Any non-SUCCESS result held on leaving, by return or exception, is posted and the
            // stored certificate data cleared, so getCertificate returns null until a new chain is
            // stored.
            if (result != PolicySigningResult.SUCCESS) {
                dispatchResult(result);
                clearPolicySigningCertificate();
            }
        }
        return result;
    }

    /**
     * Unless skipped, the stored chain and then the signature must pass; the && means a failed
     * chain check skips the signature check and goes straight to retryValidation.
     */
    public PolicySigningResult validateNetworkResponse(byte[] payload, Map<String, List<String>> httpHeaders, String serverHost, int port, String path, Object caller) {
        if (shouldSkipValidation(serverHost, port, caller)) {
            AppLogger.debugWithTag("PolicySigningHelper", "checkNetworkResponse: skipping response validation.");
            return PolicySigningResult.SUCCESS;
        }

        PolicySigningResult result = validateCertificateChain();
        if (result == PolicySigningResult.SUCCESS && validateResponse(payload, path, httpHeaders) == PolicySigningResult.SUCCESS) {
            AppLogger.debugWithTag("PolicySigningHelper", "Validation success.");
            return PolicySigningResult.SUCCESS;
        } else {
            return retryValidation(payload, path, httpHeaders);
        }
    }

    /**
     * certs must hold at least one certificate, as certs[0] is read; with one certificate the CA
     * loop does nothing.
     */
    PolicySigningResult validatePolicySigningCertificate(X509Certificate[] certs) {
        CertificateUtils certificateUtils = new CertificateUtils();
        if (!certificateUtils.isChainValid(certs)) {
            AppLogger.errorWithTag("PolicySigningHelper", "Policy signing certificate validation failed due to invalid chain");
            return PolicySigningResult.CERT_CHAIN_INVALID;
        }

        // First certificate is the x5c cert leaf and rest are the CA certificates
        for (int i = 1; i <= certs.length - 1; i++) {
            if (!certificateUtils.isCaCertificate(certs[i])) {
                AppLogger.errorWithTag("PolicySigningHelper", "Policy signing certificate validation failed as one of the certificate in chain is not a valid CA certificate");
                return PolicySigningResult.CERT_CHAIN_CONTAINS_NON_CA_CERTIFICATE;
            }
        }

        boolean[] keyUsageBytes = certs[0].getKeyUsage();
        // A null key usage, where the extension is absent, fails like an unset digital signature
        // bit.
        if (keyUsageBytes != null) {
            // digital signature is the first key usage bit
            if (keyUsageBytes[0]) {
                return PolicySigningResult.SUCCESS;
            }
        }

        AppLogger.errorWithTag("PolicySigningHelper", "Policy signing certificate validation failed as key usage is not valid");
        return PolicySigningResult.INVALID_KEY_USAGE_FOR_POLICY_SIGNING_CERT;
    }

    public void clearPolicySigningCertificate() {
        SDKContext sdkContext = SdkContextHolder.getContext();
        SharedPreferences preferences = sdkContext.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("policy_signing_certificate", "");
        editor.putInt("policy_signing_cert_chain_length", 0);
        editor.putString("policy_signing_cert_chain", "");
        editor.putString("policy_signing_cert_type", "");
        editor.putString("policy_signing_cert_encoding", "");
        editor.apply();
    }

    /**
     * A refresh that reached the checker has already stored and validated a new chain, so only the
     * signature is verified again, and just once.
     */
    PolicySigningResult retryValidation(byte[] payload, String path, Map<String, List<String>> httpHeaders) {
        AppLogger.warnWithTag("PolicySigningHelper", "Validation failed, re-fetching certificate.");
        int refreshResult = refreshPolicySigningState();
        if (refreshResult == 0) {
            return PolicySigningResult.FAILED;
        } else if (!isPolicySigningEnabled()) {
            AppLogger.errorWithTag("PolicySigningHelper", "Policy signing no longer available, response could not be verified");
            return PolicySigningResult.FAILED;
        } else {
            AppLogger.infoWithTag("PolicySigningHelper", "Retrying validation");
            return validateResponse(payload, path, httpHeaders);
        }
    }

    /**
     * False whenever signing is unsupported, whatever the stored flag says; otherwise the flag,
     * false when never set.
     */
    public boolean isPolicySigningEnabled() {
        if (isPolicySigningSupported()) {
            SDKContext sdkContext = SdkContextHolder.getContext();
            SharedPreferences preferences = sdkContext.getPreferences();
            return preferences.getBoolean("policy_signing_enabled", false);
        } else {
            return false;
        }
    }

    public boolean isPolicySigningSupported() {
        final SDKContext sdkContext = SdkContextHolder.getContext();
        // An IDLE context reports unsupported without reading the app's metadata.
        if (sdkContext.getState() != SDKContext.State.IDLE) {
            AppMetaDataHelper appMetaDataHelper = KoinJavaComponent.get(AppMetaDataHelper.class);
            return appMetaDataHelper.getAppMetaData(sdkContext.getAppContext()).getBoolean("policySigning", false);
        }
        return false;
    }

    /**
     * The leaf x509Chain[0] is kept alone for getCertificate and the chain as comma-joined text
     * for validateCertificateChain; [a, b] is stored as a,b, with length 2, and an empty chain
     * fails at x509Chain[0].
     */
    public void storeCertificate(String[] x509Chain, String x509ContentType, String encoding) {
        SDKContext sdkContext = SdkContextHolder.getContext();
        SharedPreferences preferences = sdkContext.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("policy_signing_certificate", x509Chain[0]);
        int chainLength = x509Chain.length;
        StringBuilder buffer = new StringBuilder();
        for (String cert : x509Chain) {
            buffer.append(cert).append(",");
        }
        editor.putInt("policy_signing_cert_chain_length", chainLength);
        editor.putString("policy_signing_cert_chain", buffer.toString());
        editor.putString("policy_signing_cert_type", x509ContentType);
        editor.putString("policy_signing_cert_encoding", encoding);
        editor.apply();
    }
}
