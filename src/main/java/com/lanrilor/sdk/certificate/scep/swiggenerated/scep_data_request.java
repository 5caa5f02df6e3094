/*
 * Wrapper over a native request record with a body, content type, method, URL and an opaque
 * request context. Each getter wraps the native field pointer in a new wrapper that does not own
 * it, so calling delete on the result never frees the field, and a 0 pointer yields null. Setters
 * forward the Java object's pointer, and for the object-typed fields the Java reference as well.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

public class scep_data_request {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected scep_data_request(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(scep_data_request obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SCEPClientJNI.delete_scep_data_request(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Returns a non-owning scep_data view of the body, or null when the pointer is 0.
   */
  public scep_data getBody() {
    long cPtr = SCEPClientJNI.scep_data_request_body_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_data(cPtr, false);
  }

  public scep_string getContent_type() {
    long cPtr = SCEPClientJNI.scep_data_request_content_type_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_string(cPtr, false);
  }

  public scep_string getMethod() {
    long cPtr = SCEPClientJNI.scep_data_request_method_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_string(cPtr, false);
  }

  /**
   * The context is an untyped native pointer handed back unchanged; Java cannot inspect what it
   * points to.
   */
  public SWIGTYPE_p_void getRequest_context() {
    long cPtr = SCEPClientJNI.scep_data_request_request_context_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public scep_string getUrl() {
    long cPtr = SCEPClientJNI.scep_data_request_url_get(swigCPtr, this);
    return (cPtr == 0) ? null : new scep_string(cPtr, false);
  }

  /**
   * A null value is passed as pointer 0.
   */
  public void setBody(scep_data value) {
    SCEPClientJNI.scep_data_request_body_set(swigCPtr, this, scep_data.getCPtr(value), value);
  }

  public void setContent_type(scep_string value) {
    SCEPClientJNI.scep_data_request_content_type_set(swigCPtr, this, scep_string.getCPtr(value), value);
  }

  public void setMethod(scep_string value) {
    SCEPClientJNI.scep_data_request_method_set(swigCPtr, this, scep_string.getCPtr(value), value);
  }

  /**
   * Unlike the other setters, only the raw pointer is passed, with no Java reference to keep
   * alive.
   */
  public void setRequest_context(SWIGTYPE_p_void value) {
    SCEPClientJNI.scep_data_request_request_context_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }

  public void setUrl(scep_string value) {
    SCEPClientJNI.scep_data_request_url_set(swigCPtr, this, scep_string.getCPtr(value), value);
  }

  /**
   * Creates a new native request record owned by this wrapper.
   */
  public scep_data_request() {
    this(SCEPClientJNI.new_scep_data_request(), true);
  }

}
