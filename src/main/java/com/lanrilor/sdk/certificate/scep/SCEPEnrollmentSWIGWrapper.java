/*
 * Runs SCEP enrollment and polling through the native SCEP class this type extends, and loads the
 * native library once when the class initialises. enroll() and poll() turn the data model and
 * PKCS#12 password into a scep_enrollment struct and call the inherited native overloads. Results
 * come back through the overridden onSuccess, onPending and onFailure callbacks, which convert
 * native vectors into Java types and forward them to the listener given at construction. The one
 * password array serves both directions: it is sent to the native side and later used to open and
 * wrap the returned keystore.
 */
package com.lanrilor.sdk.certificate.scep;

import com.lanrilor.sdk.certificate.scep.logging.SCEPLog;
import com.lanrilor.sdk.certificate.scep.network.UCharVectorInputStream;
import com.lanrilor.sdk.certificate.scep.swiggenerated.SCEPCertificateVector;
import com.lanrilor.sdk.certificate.scep.swiggenerated.SCEPEnrollment;
import com.lanrilor.sdk.certificate.scep.swiggenerated.UCharVector;
import com.lanrilor.sdk.certificate.scep.swiggenerated.scep_enrollment;
import com.lanrilor.sdk.certificate.scep.swiggenerated.scep_string;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * Java wrapper which communicates with the C++ SCEP class over SWIG.
 *
 */
public class SCEPEnrollmentSWIGWrapper extends SCEPEnrollment {

    static {System.loadLibrary("scep");}

    private static final String TAG = "SCEPEnrollmentWrapper";
    private SCEPEnrollmentDataModel enrollmentInfo;
    private SCEPEnrollmentStatusListener statusListener;
    /**
     * Holds a reference to the caller's array, so the same characters are sent to the native side
     * and used to open the returned keystore.
     */
    private char[] pkcs12Password;

    public SCEPEnrollmentSWIGWrapper(SCEPEnrollmentDataModel enrollmentInfo, SCEPEnrollmentStatusListener
            listener, char[] password) {
        // Only the URL goes to the native constructor; every other setting travels in the struct
        // built on each call.
        super(enrollmentInfo.getEnrollmentUrl());
        this.enrollmentInfo = enrollmentInfo;
        this.statusListener = listener;
        this.pkcs12Password = password;
    }

    /**
     * Copies the native vector by index into a new list in the same order; an empty vector yields
     * an empty list.
     */
    private List<String> getCertificateList(SCEPCertificateVector scepCertificateVector) {
        List<String> certificateList = new ArrayList<>();
        for (int i = 0; i < scepCertificateVector.size(); i++) {
            certificateList.add(scepCertificateVector.get(i));
        }
        return certificateList;
    }

    private scep_enrollment getScepEnrollmentParams() {
        scep_enrollment enrollmentParams = new scep_enrollment();
        enrollmentParams.setSubject_name(toSCEPString(enrollmentInfo.getSubjectName()));
        enrollmentParams.setSubject_alt_name(
                toSCEPString(enrollmentInfo.getSubjectAlternativeName()));
        enrollmentParams.setCsr_challenge_password(toSCEPString(enrollmentInfo.getChallenge()));
        // Needs a non-null array, since String.valueOf(char[]) builds a string from its
        // characters.
        enrollmentParams.setPkcs12_password(toSCEPString(String.valueOf(pkcs12Password)));
        enrollmentParams.setKey_usage_flags(enrollmentInfo.getKeyUsageFlags());
        enrollmentParams.setKey_size(enrollmentInfo.getKeySize());
        return enrollmentParams;
    }

    /**
     * Null becomes an empty string, so the native side always gets data. For example, "Müller" is
     * 6 chars but gets data_len 7, because ü takes two UTF-8 bytes.
     */
    private scep_string toSCEPString(String value) {
        if (value == null) {
            value = "";
        }

        scep_string scepString = new scep_string();
        scepString.setData(value);
        // The length is counted in UTF-8 bytes, matching the data the native side receives.
        scepString.setData_len(value.getBytes(StandardCharsets.UTF_8).length);

        return scepString;
    }

    /**
     * SCEP enrollment method which communicates with the C++ SCEP library over SWIG.
     */
    public void enroll() {
        scep_enrollment scepEnrollmentInfo = getScepEnrollmentParams();
        SCEPLog.d(TAG, "Starting SCEP enrollment for: " + enrollmentInfo.getSubjectName());
        enroll(scepEnrollmentInfo);
    }

    @Override
    public void onFailure(int errorCode, String errorDetails) {
        SCEPLog.e(TAG, "SCEP Enrollment failed");
        // Native code 1 is reported as NETWORK_ERROR, with that error's description placed
        // directly before the native details; every other code and text is passed through
        // unchanged.
        if (errorCode == 1) {
            String message = SCEPError.NETWORK_ERROR.getErrorDescription() + errorDetails;
            this.statusListener.onFailure(SCEPError.NETWORK_ERROR.getErrorCode(), message);
        } else {
            this.statusListener.onFailure(errorCode, errorDetails);
        }
    }

    @Override
    public void onPending(SCEPCertificateVector scepCertificateVector, String s) {
        SCEPLog.d(TAG, "SCEP Enrollment pending.");
        List<String> certificateChain = getCertificateList(scepCertificateVector);
        statusListener.onPending(certificateChain, s);
    }

    @Override
    public void onSuccess(UCharVector pkcs12Keystore) {
        InputStream pkcs12InputStream = new UCharVectorInputStream(pkcs12Keystore);
        try {
            KeyStore pkcs12KeyStore = KeyStore.getInstance("PKCS12");

            // A wrong password or unreadable data throws here, so a native success can still reach
            // the listener as a KEYSTORE_ERROR failure; the exception itself is only logged.
            pkcs12KeyStore.load(pkcs12InputStream, this.pkcs12Password);
            SCEPLog.d(TAG, "SCEP Enrollment succeeded");
            this.statusListener.onSuccess(new SCEPKeyStore(pkcs12KeyStore, pkcs12Password));
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException
                e) {
            SCEPLog.e(TAG, "Error reading PKCS12 Keystore after successful SCEP enrollment", e);
            this.statusListener.onFailure(SCEPError.KEYSTORE_ERROR.getErrorCode(),
                    SCEPError.KEYSTORE_ERROR.getErrorDescription());
        }
    }

    /**
     * Polls the SCEP server to continue an existing SCEP enrollment process
     *
     * @param pendingInfo SCEP Pending Info object
     */
    public void poll(SCEPPendingInfo pendingInfo) {
        scep_enrollment scepEnrollmentInfo = getScepEnrollmentParams();
        SCEPCertificateVector scepCertificateVector = new SCEPCertificateVector();

        // Rebuilds the native chain in the order the pending info returns it.
        for (String certificate: pendingInfo.getCertificateChain()) {
            scepCertificateVector.add(certificate);
        }

        // Calls the inherited native poll overload; its outcome arrives through the same callbacks
        // as enroll().
        poll(scepEnrollmentInfo, scepCertificateVector, pendingInfo.getPrivateKey());
    }
}
