/*
 * Wraps a native string structure holding text and a length through its raw pointer, with every
 * access sent to SCEPClientJNI. It frees native memory only while it owns it, and at most once,
 * through delete or finalize.
 */
package com.lanrilor.sdk.certificate.scep.swiggenerated;

public class scep_string {
   private transient long swigCPtr;
   protected transient boolean swigCMemOwn;

   protected scep_string(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
   }

   protected static long getCPtr(scep_string obj) {
      return obj == null?0L:obj.swigCPtr;
   }

   protected void finalize() {
      this.delete();
   }

   public synchronized void delete() {
      if(this.swigCPtr != 0L) {
         if(this.swigCMemOwn) {
            this.swigCMemOwn = false;
            SCEPClientJNI.delete_scep_string(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public String getData() {
      return SCEPClientJNI.scep_string_data_get(this.swigCPtr, this);
   }

   public long getData_len() {
      return SCEPClientJNI.scep_string_data_len_get(this.swigCPtr, this);
   }

   public void setData(String value) {
      SCEPClientJNI.scep_string_data_set(this.swigCPtr, this, value);
   }

   public void setData_len(long value) {
      SCEPClientJNI.scep_string_data_len_set(this.swigCPtr, this, value);
   }

   /**
    * Allocates a new native structure that this wrapper owns, so its delete frees it.
    */
   public scep_string() {
      this(SCEPClientJNI.new_scep_string(), true);
   }
}
