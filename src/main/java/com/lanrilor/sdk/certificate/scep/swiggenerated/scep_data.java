/*
 * Wrapper over a native record holding a raw byte pointer and a separate length. Getters return
 * non-owning wrappers, so the buffer itself stays under native control.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

public class scep_data {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected scep_data(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(scep_data obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SCEPClientJNI.delete_scep_data(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Returns null when the native pointer is 0; the returned wrapper does not own the buffer, so
   * deleting it frees nothing.
   */
  public SWIGTYPE_p_unsigned_char getData() {
    long cPtr = SCEPClientJNI.scep_data_data_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  /**
   * The length is a separate field, and the setters do not keep it consistent with the pointer.
   */
  public long getData_len() {
    return SCEPClientJNI.scep_data_data_len_get(swigCPtr, this);
  }

  public void setData(SWIGTYPE_p_unsigned_char value) {
    SCEPClientJNI.scep_data_data_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public void setData_len(long value) {
    SCEPClientJNI.scep_data_data_len_set(swigCPtr, this, value);
  }

  /**
   * Creates a new native record owned by this wrapper.
   */
  public scep_data() {
    this(SCEPClientJNI.new_scep_data(), true);
  }

}
