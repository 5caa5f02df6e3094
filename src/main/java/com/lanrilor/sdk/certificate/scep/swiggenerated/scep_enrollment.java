/*
 * Wrapper over the native record that describes an enrollment request. The record holds string
 * fields for the subject, subject alternative name, challenge password and PKCS#12 password,
 * integer key size and usage flags, and three native callback pointers for failure, pending and
 * success. Instances are handed to SCEPEnrollment.enroll and poll, which pass the native pointer
 * on. String and callback getters build non-owning wrappers around native memory and return null
 * when the field pointer is 0, while only the public constructor produces an owning instance that
 * frees the record on delete or finalization.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

/**
 * Details for SCEP Enrollment.
 */
public class scep_enrollment {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected scep_enrollment(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(scep_enrollment obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SCEPClientJNI.delete_scep_enrollment(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Returns a view of the native string field, not a copy; deleting it does not free the field.
   */
  public scep_string getCsr_challenge_password() {
    long cPtr = SCEPClientJNI.scep_enrollment_csr_challenge_password_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_string(cPtr, false);
  }

  /**
   * The value is read straight from the native field with no conversion.
   */
  public int getKey_size() {
    return SCEPClientJNI.scep_enrollment_key_size_get(swigCPtr, this);
  }

  /**
   * The flags are a raw int bit set; no Java-side validation is done here or in the setter.
   */
  public int getKey_usage_flags() {
    return SCEPClientJNI.scep_enrollment_key_usage_flags_get(swigCPtr, this);
  }

  /**
   * Callback fields are opaque function pointers that Java can only read and copy into another
   * record, not invoke.
   */
  public SWIGTYPE_p_f_p_void_int_scep_string__void getOn_failure() {
    long cPtr = SCEPClientJNI.scep_enrollment_on_failure_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_f_p_void_int_scep_string__void(cPtr, false);
  }

  public SWIGTYPE_p_f_p_void_scep_pending_result__void getOn_pending() {
    long cPtr = SCEPClientJNI.scep_enrollment_on_pending_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_f_p_void_scep_pending_result__void(cPtr, false);
  }

  public SWIGTYPE_p_f_p_void_scep_data__void getOn_success() {
    long cPtr = SCEPClientJNI.scep_enrollment_on_success_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_f_p_void_scep_data__void(cPtr, false);
  }

  public scep_string getPkcs12_password() {
    long cPtr = SCEPClientJNI.scep_enrollment_pkcs12_password_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_string(cPtr, false);
  }

  public scep_string getSubject_alt_name() {
    long cPtr = SCEPClientJNI.scep_enrollment_subject_alt_name_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_string(cPtr, false);
  }

  public scep_string getSubject_name() {
    long cPtr = SCEPClientJNI.scep_enrollment_subject_name_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_string(cPtr, false);
  }

  /**
   * Both the pointer and the Java reference are passed; null becomes pointer 0.
   */
  public void setCsr_challenge_password(scep_string value) {
    SCEPClientJNI.scep_enrollment_csr_challenge_password_set(swigCPtr, this, scep_string.getCPtr(value), value);
  }

  /**
   * No range check on the Java side; any int reaches the native field.
   */
  public void setKey_size(int value) {
    SCEPClientJNI.scep_enrollment_key_size_set(swigCPtr, this, value);
  }

  public void setKey_usage_flags(int value) {
    SCEPClientJNI.scep_enrollment_key_usage_flags_set(swigCPtr, this, value);
  }

  /**
   * Only the raw function pointer is stored; null clears the field by passing 0.
   */
  public void setOn_failure(SWIGTYPE_p_f_p_void_int_scep_string__void value) {
    SCEPClientJNI.scep_enrollment_on_failure_set(swigCPtr, this, SWIGTYPE_p_f_p_void_int_scep_string__void.getCPtr(value));
  }

  public void setOn_pending(SWIGTYPE_p_f_p_void_scep_pending_result__void value) {
    SCEPClientJNI.scep_enrollment_on_pending_set(swigCPtr, this, SWIGTYPE_p_f_p_void_scep_pending_result__void.getCPtr(value));
  }

  public void setOn_success(SWIGTYPE_p_f_p_void_scep_data__void value) {
    SCEPClientJNI.scep_enrollment_on_success_set(swigCPtr, this, SWIGTYPE_p_f_p_void_scep_data__void.getCPtr(value));
  }

  public void setPkcs12_password(scep_string value) {
    SCEPClientJNI.scep_enrollment_pkcs12_password_set(swigCPtr, this, scep_string.getCPtr(value), value);
  }

  public void setSubject_alt_name(scep_string value) {
    SCEPClientJNI.scep_enrollment_subject_alt_name_set(swigCPtr, this, scep_string.getCPtr(value), value);
  }

  public void setSubject_name(scep_string value) {
    SCEPClientJNI.scep_enrollment_subject_name_set(swigCPtr, this, scep_string.getCPtr(value), value);
  }

  /**
   * Allocates a new native record owned by this wrapper.
   */
  public scep_enrollment() {
    this(SCEPClientJNI.new_scep_enrollment(), true);
  }

}
