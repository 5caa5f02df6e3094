/*
 * Java handle for a native vector of unsigned chars, exchanged as short because Java has no
 * unsigned byte, so values 0 to 255 fit. It is the payload passed to SCEPEnrollment.onSuccess.
 * Ownership and freeing follow the same pattern as the other wrappers: only instances from the
 * public constructors free the native vector.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

public class UCharVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UCharVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UCharVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The short is converted to an unsigned char natively, so callers should keep values in the 0 to
   * 255 range.
   */
  public void add(short x) {
    SCEPClientJNI.UCharVector_add(swigCPtr, this, x);
  }

  public long capacity() {
    return SCEPClientJNI.UCharVector_capacity(swigCPtr, this);
  }

  public void clear() {
    SCEPClientJNI.UCharVector_clear(swigCPtr, this);
  }

  /**
   * Idempotent: the pointer is zeroed after the first call, and native memory is freed only when
   * owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SCEPClientJNI.delete_UCharVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Returns the stored byte widened to short.
   */
  public short get(int index) {
    return SCEPClientJNI.UCharVector_get(swigCPtr, this, index);
  }

  public boolean isEmpty() {
    return SCEPClientJNI.UCharVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    SCEPClientJNI.UCharVector_reserve(swigCPtr, this, n);
  }

  public void set(int index, short val) {
    SCEPClientJNI.UCharVector_set(swigCPtr, this, index, val);
  }

  public long size() {
    return SCEPClientJNI.UCharVector_size(swigCPtr, this);
  }

  public UCharVector() {
    this(SCEPClientJNI.new_UCharVector__SWIG_0(), true);
  }

  public UCharVector(long n) {
    this(SCEPClientJNI.new_UCharVector__SWIG_1(n), true);
  }

}
