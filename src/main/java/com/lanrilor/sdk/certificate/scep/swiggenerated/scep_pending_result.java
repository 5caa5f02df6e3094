/*
 * Gives Java code access to a native pending-result structure by keeping its raw pointer and
 * passing every field read and write to SCEPClientJNI calls. The swigCMemOwn flag decides whether
 * this wrapper frees the native memory, and delete, which finalize also calls, frees it at most
 * once. Pointer fields come back as wrappers that do not own their memory.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

public class scep_pending_result {
   private transient long swigCPtr;
   protected transient boolean swigCMemOwn;

   protected scep_pending_result(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
   }

   /**
    * A null wrapper gives the pointer 0, so a setter given null passes a zero pointer to the
    * native side.
    */
   protected static long getCPtr(scep_pending_result obj) {
      return obj == null?0L:obj.swigCPtr;
   }

   protected void finalize() {
      this.delete();
   }

   /**
    * The ownership flag is cleared before the native free, and the pointer is zeroed after it, so
    * a second call from code or from finalize frees nothing.
    */
   public synchronized void delete() {
      if(this.swigCPtr != 0L) {
         if(this.swigCMemOwn) {
            this.swigCMemOwn = false;
            SCEPClientJNI.delete_scep_pending_result(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public SWIGTYPE_p_p_void getCa_certificates() {
      long cPtr = SCEPClientJNI.scep_pending_result_ca_certificates_get(this.swigCPtr, this);
      // The returned wrapper is built with ownership false, so deleting it never frees the native
      // array, and a zero pointer becomes null.
      return cPtr == 0L?null:new SWIGTYPE_p_p_void(cPtr, false);
   }

   public int getNum_ca_certs() {
      return SCEPClientJNI.scep_pending_result_num_ca_certs_get(this.swigCPtr, this);
   }

   public SWIGTYPE_p_void getPrivate_key() {
      long cPtr = SCEPClientJNI.scep_pending_result_private_key_get(this.swigCPtr, this);
      return cPtr == 0L?null:new SWIGTYPE_p_void(cPtr, false);
   }

   public void setCa_certificates(SWIGTYPE_p_p_void value) {
      SCEPClientJNI.scep_pending_result_ca_certificates_set(this.swigCPtr, this, SWIGTYPE_p_p_void.getCPtr(value));
   }

   public void setNum_ca_certs(int value) {
      SCEPClientJNI.scep_pending_result_num_ca_certs_set(this.swigCPtr, this, value);
   }

   public void setPrivate_key(SWIGTYPE_p_void value) {
      SCEPClientJNI.scep_pending_result_private_key_set(this.swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
   }

   /**
    * Allocates a new native structure and takes ownership, so delete or finalize will free it.
    */
   public scep_pending_result() {
      this(SCEPClientJNI.new_scep_pending_result(), true);
   }
}
