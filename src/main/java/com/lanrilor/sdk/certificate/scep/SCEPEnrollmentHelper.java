package com.lanrilor.sdk.certificate.scep;

import com.lanrilor.sdk.certificate.scep.logging.SCEPLog;

import java.util.List;

/**
 * Class that provides a high-level interface for performing SCEP Enrollment.
 * Note: The password of the created KeyStore is the one passed to {@link #enroll} or
 * {@link #poll(SCEPEnrollmentDataModel, char[], SCEPPendingInfo)}
 */
public class SCEPEnrollmentHelper implements SCEPEnrollmentStatusListener {

    private static final String TAG = "SCEPEnrollmentHelper";

    private SCEPEnrollmentSWIGWrapper scepEnrollmentWrapper;
    private SCEPPendingInfo pendingInfo;
    private SCEPEnrollmentStatus enrollmentStatus;
    private SCEPError scepError;
    private SCEPKeyStore scepKeyStore;

    public SCEPEnrollmentHelper() {
        // Logged once per helper, before any enrollment starts.
        SCEPLog.d(TAG, "SCEP Library version: 1.0.18.2-SNAPSHOT");
    }

    /**
     * Performs a SCEP enrollment by sending a SCEP enrollment request to the
     * desired SCEP server.
     *
     * @param enrollmentInfo SCEP enrollment parameters
     * @param pkcs12Password The desired password for the generated PKCS#12 KeyStore
     *
     * Note: The keystore will be returned via the {{@link #onSuccess}} method defined in the {@link SCEPEnrollmentStatusListener}
     * interface.
     */
    public void enroll(SCEPEnrollmentDataModel enrollmentInfo, char[] pkcs12Password) {
        // A new wrapper is made on every call; it keeps the password array itself, and the
        // resulting keystore is opened with that same password.
        scepEnrollmentWrapper = new SCEPEnrollmentSWIGWrapper(enrollmentInfo, this, pkcs12Password);
        // The result arrives through onSuccess, onPending or onFailure on this helper, which set
        // the status read afterwards.
        scepEnrollmentWrapper.enroll();
    }

    /**
     * Returns the current state of the SCEP enrollment.
     *
     * @return the {@link SCEPEnrollmentStatus} associated with the SCEP enrollment
     */
    public SCEPEnrollmentStatus getEnrollmentStatus() { return enrollmentStatus; }


    /**
     * Return the last SCEPError that was set via a call to {@link #onFailure(int, String)}.
     *
     * @return the last SCEPError that was set via a call to {@link #onFailure(int, String)}.
     */
    public SCEPError getSCEPError() {
        return scepError;
    }

    /**
     * Returns the SCEPKeyStore. Should only be called if the {@link #enroll} or {@link #poll} method was called
     * beforehand and the associated SCEPEnrollmentStatus is SUCCESS.
     *
     * @return generated SCEPKeyStore
     */
    public SCEPKeyStore getSCEPKeyStore() { return scepKeyStore; }

    /**
     * Returns the SCEPPendingInfo associated with the pending SCEP enrollment. Should only be called
     * if the SCEPEnrollmentStatus is PENDING.
     *
     * A typical use-case is demonstrated by the following:
     *
     * // Start SCEP enrollment
     * SCEPEnrollmentHelper scepEnrollmentHelper = new SCEPEnrollmentHelper();
     * scepEnrollmentHelper.enroll(enrollmentModel, pkcs12Password);
     *
     * // SCEP enrollment is pending
     * if (scepEnrollmentHelper.getEnrollmentStatus() == SCEPEnrollmentStatus.PENDING) {
     *      // Save SCEPPendingInfo object
     *      SCEPPendingInfo info = scepEnrollmentHelper.getSCEPPendingInfo();
     *
     *      // Use pending info to poll after manual authorization is complete.
     *      scepEnrollmentHelper.poll(enrollmentModel, pkcs12Password, info);
     *
     *      // SCEP enrollment completed successfully
     *      if (scepEnrollmentHelper.getEnrollmentStatus() == SCEPEnrollmentStatus.SUCCESS) {
     *          // Use completed keystore
     *          SCEPKeyStore keystore = scepEnrollmentHelper.getSCEPKeyStore();
     *      }
     * }
     *
     * @return SCEPPendingInfo associated with the enrollment request to be later used in the
     * {@link #poll} method.
     */
    public SCEPPendingInfo getSCEPPendingInfo() { return pendingInfo; }

    @Override
    public void onFailure(int errorCode, String errorDetails) {
        SCEPLog.e(TAG, "Error retrieving SCEP certificate. Error Code: " + errorCode + ", Desc: " + errorDetails);
        // Status and error are kept until the next callback overwrites them; a later success does
        // not clear this error.
        scepError = new SCEPError(errorCode, errorDetails);
        enrollmentStatus = SCEPEnrollmentStatus.FAILURE;
    }

    @Override
    public void onPending(List<String> scepCertificate, String pendingId) {
        // Kept so the caller can pass it back to poll once the server has approved the request.
        pendingInfo = new SCEPPendingInfo(scepCertificate, pendingId);
        enrollmentStatus = SCEPEnrollmentStatus.PENDING;
    }

    @Override
    public void onSuccess(SCEPKeyStore scepKeyStore) {
        // Earlier pending info and errors stay in place; only the status says which outcome is
        // current.
        this.scepKeyStore = scepKeyStore;
        enrollmentStatus = SCEPEnrollmentStatus.SUCCESS;
    }

    /**
     * Continues a SCEP enrollment by polling the SCEP server with existing pending info.
     *
     * @param enrollmentInfo SCEP enrollment parameters
     * @param password Password of the PKCS#12 KeyStore
     * @param pendingInfo SCEP Pending Info object
     */
    public void poll(SCEPEnrollmentDataModel enrollmentInfo, char[] password,
                     SCEPPendingInfo pendingInfo) {
        // Polling needs the same enrollment parameters and password as the first request, since
        // the keystore is opened with this password.
        scepEnrollmentWrapper = new SCEPEnrollmentSWIGWrapper(enrollmentInfo, this, password);
        scepEnrollmentWrapper.poll(pendingInfo);
    }

    /**
     * Lets a subclass swap in another wrapper; enroll and poll still replace it with a fresh one
     * on every call.
     */
    protected void setSCEPEnrollmentWrapper(SCEPEnrollmentSWIGWrapper wrapper) {
        scepEnrollmentWrapper = wrapper;
    }
}
