/*
 * Java peer of a native enrollment object that can call back into Java: the constructor creates
 * the native object from a config string and then connects it so native code can invoke onFailure,
 * onPending and onSuccess, including overrides in Java subclasses. enroll starts work from a
 * scep_enrollment record, and poll continues it with certificates and a transaction id. Ownership
 * of the native object can move between Java and native code through swigReleaseOwnership and
 * swigTakeOwnership.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

/**
 * Entry point for SCEP.
 */
public class SCEPEnrollment {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SCEPEnrollment(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SCEPEnrollment obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SCEPClientJNI.delete_SCEPEnrollment(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void enroll(scep_enrollment details) {
    SCEPClientJNI.SCEPEnrollment_enroll(swigCPtr, this, scep_enrollment.getCPtr(details), details);
  }

  protected void finalize() {
    delete();
  }

  /**
   * For the exact base class the normal native entry is used; for a subclass the explicit base
   * version is called, so a subclass calling super does not dispatch back into its own override
   * and recurse.
   */
  public void onFailure(int errorCode, String errorDesc) {
    if (getClass() == SCEPEnrollment.class)
      SCEPClientJNI.SCEPEnrollment_onFailure(swigCPtr, this, errorCode, errorDesc);
    else
      SCEPClientJNI.SCEPEnrollment_onFailureSwigExplicitSCEPEnrollment(swigCPtr, this, errorCode, errorDesc);
  }

  public void onPending(SCEPCertificateVector certs, String transactionId) {
    if (getClass() == SCEPEnrollment.class)
      SCEPClientJNI.SCEPEnrollment_onPending(swigCPtr, this, SCEPCertificateVector.getCPtr(certs), certs, transactionId);
    else
      SCEPClientJNI.SCEPEnrollment_onPendingSwigExplicitSCEPEnrollment(swigCPtr, this, SCEPCertificateVector.getCPtr(certs), certs, transactionId);
  }

  public void onSuccess(UCharVector data) {
    if (getClass() == SCEPEnrollment.class)
      SCEPClientJNI.SCEPEnrollment_onSuccess(swigCPtr, this, UCharVector.getCPtr(data), data);
    else
      SCEPClientJNI.SCEPEnrollment_onSuccessSwigExplicitSCEPEnrollment(swigCPtr, this, UCharVector.getCPtr(data), data);
  }

  /**
   * Each object is passed both as a pointer and as the Java reference, which keeps the Java
   * wrappers reachable while native code uses them.
   */
  public void poll(scep_enrollment details, SCEPCertificateVector certs, String transactionId) {
    SCEPClientJNI.SCEPEnrollment_poll(swigCPtr, this, scep_enrollment.getCPtr(details), details, SCEPCertificateVector.getCPtr(certs), certs, transactionId);
  }

  /**
   * Clearing ownership first makes delete only zero the pointer without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this, delete and finalize no longer free the native object; the native side is told
   * through change_ownership.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    SCEPClientJNI.SCEPEnrollment_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    SCEPClientJNI.SCEPEnrollment_change_ownership(this, swigCPtr, true);
  }

  /**
   * The director is connected only after the native object exists, using the ownership flag just
   * set to true.
   */
  public SCEPEnrollment(String config) {
    this(SCEPClientJNI.new_SCEPEnrollment(config), true);
    SCEPClientJNI.SCEPEnrollment_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
