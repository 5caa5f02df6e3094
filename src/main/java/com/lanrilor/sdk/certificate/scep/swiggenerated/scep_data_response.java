/*
 * Wrapper over a native response record holding content bytes and a content type. Getters return
 * non-owning wrappers around the native fields, or null for a 0 pointer, and setters forward both
 * the pointer and the Java reference.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

public class scep_data_response {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected scep_data_response(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(scep_data_response obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SCEPClientJNI.delete_scep_data_response(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * The returned scep_data does not own its memory, so deleting it leaves the response intact.
   */
  public scep_data getContent() {
    long cPtr = SCEPClientJNI.scep_data_response_content_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_data(cPtr, false);
  }

  public scep_string getContent_type() {
    long cPtr = SCEPClientJNI.scep_data_response_content_type_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_string(cPtr, false);
  }

  /**
   * Null is passed to native code as pointer 0.
   */
  public void setContent(scep_data value) {
    SCEPClientJNI.scep_data_response_content_set(swigCPtr, this, scep_data.getCPtr(value), value);
  }

  public void setContent_type(scep_string value) {
    SCEPClientJNI.scep_data_response_content_type_set(swigCPtr, this, scep_string.getCPtr(value), value);
  }

  /**
   * Creates a new native response record owned by this wrapper.
   */
  public scep_data_response() {
    this(SCEPClientJNI.new_scep_data_response(), true);
  }

}
