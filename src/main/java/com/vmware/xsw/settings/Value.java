/*
 * Wraps a typed value whose state is held in native code. The static factories hand off to native
 * CppProxy factories, which return a Value for the new native object; each getter and setter of
 * CppProxy then forwards to a native method along with its nonzero handle, so the Java object
 * keeps no copy of the data. The handle is released once, either by an explicit
 * _djinni_private_destroy call or by finalize during garbage collection, whichever comes first.
 */
package com.vmware.xsw.settings;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class Value {

    /**
     * Every factory delegates to the matching native factory; since the CppProxy constructor is
     * private, only CppProxy code or native code can build the instance returned.
     */
    public static Value createWithBlob(byte[] v) {
        return CppProxy.createWithBlob(v);
    }

    public static Value createWithBool(boolean b) {
        return CppProxy.createWithBool(b);
    }

    public static Value createWithDouble(double v) {
        return CppProxy.createWithDouble(v);
    }

    public static Value createWithFloat(float v) {
        return CppProxy.createWithFloat(v);
    }

    public static Value createWithInt(int i) {
        return CppProxy.createWithInt(i);
    }

    public static Value createWithInt64(long i) {
        return CppProxy.createWithInt64(i);
    }

    public static Value createWithNull() {
        return CppProxy.createWithNull();
    }

    public static Value createWithString(String s) {
        return CppProxy.createWithString(s);
    }

    public abstract byte[] getBlob();

    public abstract boolean getBoolean();

    public abstract double getDouble();

    public abstract float getFloat();

    public abstract int getInt();

    public abstract long getInt64();

    public abstract String getString();

    /**
     * Reports the ValueType of this value, one of the seven kinds that enum lists.
     */
    public abstract ValueType getType();

    public abstract void nullify();

    public abstract void setBlob(byte[] blob);

    public abstract void setBoolean(boolean b);

    public abstract void setDouble(double d);

    public abstract void setFloat(float f);

    public abstract void setInt(int i);

    public abstract void setInt64(long i);

    public abstract void setString(String s);

    /**
     * The only concrete subclass here: it forwards each abstract method to a private native
     * method, passing nativeRef as the first argument.
     */
    @Keep
    private static final class CppProxy extends Value {
        /**
         * Flips to true on the first destroy call; getAndSet makes the check and the flip one
         * atomic step, so racing calls, such as an explicit destroy and finalize, still reach
         * nativeDestroy at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Native handle, fixed at construction and passed to every native call.
         */
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is refused here, so no CppProxy ever carries a zero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Native factories; each builds the native object and returns a Value for it.
         */
        public static native Value createWithBlob(byte[] b);

        public static native Value createWithBool(boolean b);

        public static native Value createWithDouble(double d);

        public static native Value createWithFloat(float f);

        public static native Value createWithInt(int i);

        public static native Value createWithInt64(long i);

        public static native Value createWithNull();

        public static native Value createWithString(String s);

        /**
         * Only the call that flips destroyed from false to true releases the handle; later calls
         * do nothing. The accessors below do not check destroyed, so they still pass the same
         * nativeRef after release.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Backs up explicit destruction when the object is collected; if destroy already ran, the
         * flag makes this a no-op before super.finalize runs.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);

        private native byte[] native_getBlob(long nativeRef);

        private native boolean native_getBoolean(long nativeRef);

        private native double native_getDouble(long nativeRef);

        private native float native_getFloat(long nativeRef);

        private native int native_getInt(long nativeRef);

        private native long native_getInt64(long nativeRef);

        private native String native_getString(long nativeRef);

        private native ValueType native_getType(long nativeRef);

        private native void native_nullify(long nativeRef);

        private native void native_setBlob(long nativeRef, byte[] blob);

        private native void native_setBoolean(long nativeRef, boolean z);

        private native void native_setDouble(long nativeRef, double d);

        private native void native_setFloat(long nativeRef, float f);

        private native void native_setInt(long nativeRef, int i);

        private native void native_setInt64(long nativeRef, long j);

        private native void native_setString(long nativeRef, String str);

        /**
         * Each getter reads straight from the native object through nativeRef on every call, with
         * nothing cached on the Java side.
         */
        public byte[] getBlob() {
            return native_getBlob(this.nativeRef);
        }

        public boolean getBoolean() {
            return native_getBoolean(this.nativeRef);
        }

        public double getDouble() {
            return native_getDouble(this.nativeRef);
        }

        public float getFloat() {
            return native_getFloat(this.nativeRef);
        }

        public int getInt() {
            return native_getInt(this.nativeRef);
        }

        public long getInt64() {
            return native_getInt64(this.nativeRef);
        }

        public String getString() {
            return native_getString(this.nativeRef);
        }

        public ValueType getType() {
            return native_getType(this.nativeRef);
        }

        public void nullify() {
            native_nullify(this.nativeRef);
        }

        /**
         * Each setter writes the new value into the native object in place; this proxy keeps no
         * Java-side copy.
         */
        public void setBlob(byte[] v) {
            native_setBlob(this.nativeRef, v);
        }

        public void setBoolean(boolean b) {
            native_setBoolean(this.nativeRef, b);
        }

        public void setDouble(double d) {
            native_setDouble(this.nativeRef, d);
        }

        public void setFloat(float f) {
            native_setFloat(this.nativeRef, f);
        }

        public void setInt(int i) {
            native_setInt(this.nativeRef, i);
        }

        public void setInt64(long i) {
            native_setInt64(this.nativeRef, i);
        }

        public void setString(String s) {
            native_setString(this.nativeRef, s);
        }
    }
}
