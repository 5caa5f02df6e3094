/*
 * Java handle for a native vector of strings; every method forwards the stored native pointer to
 * SCEPClientJNI, passing this as well. Instances built by the public constructors own the native
 * vector and free it on delete or finalization, while those built with cMemoryOwn false only
 * forget the pointer.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

public class SCEPCertificateVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SCEPCertificateVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper so the native side receives a null pointer.
   */
  protected static long getCPtr(SCEPCertificateVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void add(String x) {
    SCEPClientJNI.SCEPCertificateVector_add(swigCPtr, this, x);
  }

  public long capacity() {
    return SCEPClientJNI.SCEPCertificateVector_capacity(swigCPtr, this);
  }

  public void clear() {
    SCEPClientJNI.SCEPCertificateVector_clear(swigCPtr, this);
  }

  /**
   * Repeated calls do nothing because the pointer is zeroed after the first; native memory is
   * freed only when this wrapper owns it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SCEPClientJNI.delete_SCEPCertificateVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public String get(int index) {
    return SCEPClientJNI.SCEPCertificateVector_get(swigCPtr, this, index);
  }

  public boolean isEmpty() {
    return SCEPClientJNI.SCEPCertificateVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    SCEPClientJNI.SCEPCertificateVector_reserve(swigCPtr, this, n);
  }

  public void set(int index, String val) {
    SCEPClientJNI.SCEPCertificateVector_set(swigCPtr, this, index, val);
  }

  public long size() {
    return SCEPClientJNI.SCEPCertificateVector_size(swigCPtr, this);
  }

  public SCEPCertificateVector() {
    this(SCEPClientJNI.new_SCEPCertificateVector__SWIG_0(), true);
  }

  /**
   * The count n is forwarded unchanged to the native constructor.
   */
  public SCEPCertificateVector(long n) {
    this(SCEPClientJNI.new_SCEPCertificateVector__SWIG_1(n), true);
  }

}
