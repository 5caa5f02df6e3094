package com.lanrilor.sdk.certificate.scep.swiggenerated;

/**
 * An opaque native pointer of the SCEP client library, as SWIG hands it to Java.
 */
public class SWIGTYPE_p_f_p_void_scep_pending_result__void {
  private transient long swigCPtr;

  protected SWIGTYPE_p_f_p_void_scep_pending_result__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_void_scep_pending_result__void obj) {
    // A null wrapper maps to address 0, the native null pointer, for native calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
