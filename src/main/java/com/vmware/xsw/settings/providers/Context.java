/*
 * Describes one settings request to a Provider and collects its outcome, with all state held in
 * native code. Read accessors report the request, such as command, keypath, principal, expected
 * type and any array index, while setResult, setError and setUnmodifiedResult record how the
 * provider answered; DefaultProvider, for one, answers count and custom with setUnmodifiedResult.
 * CppProxy forwards each call to a native method with its nonzero handle and releases that handle
 * once, through an explicit destroy call or finalize.
 */
package com.vmware.xsw.settings.providers;

import androidx.annotation.Keep;

import com.vmware.xsw.settings.ResultState;
import com.vmware.xsw.settings.Settings;
import com.vmware.xsw.settings.Value;
import com.vmware.xsw.settings.ValueType;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class Context {
    public abstract short getArrayIndex();

    public abstract String getBaseSchema();

    public abstract String getCommand();

    public abstract ValueType getExpectedType();

    public abstract String getKeypath();

    public abstract String getPrincipal();

    public abstract Value getResult();

    public abstract ResultState getResultState();

    public abstract Settings getSettings();

    public abstract String getSpecifier();

    public abstract boolean hasArrayIndexing();

    public abstract boolean hasError();

    public abstract boolean hasMetadataIndicator();

    public abstract boolean hasValue();

    /**
     * The three arguments are passed on unchanged; CppProxy names them code, errorIdentifier and
     * reasonIdentifier.
     */
    public abstract void setError(int i, String str, String str2);

    /**
     * Takes a Value, which can be built with the Value factories before being handed over.
     */
    public abstract void setResult(Value value);

    public abstract void setUnmodifiedResult();

    /**
     * No code here calls the private constructor, so instances can only be made from within this
     * class or by native code.
     */
    @Keep
    private static final class CppProxy extends Context {
        /**
         * Flipped atomically on the first destroy call, so nativeDestroy runs at most once even if
         * an explicit call and finalize race.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Rejecting zero here means every native call below receives a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Later calls are no-ops; the accessors do not check destroyed and keep passing nativeRef
         * after release.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native side on collection if no explicit destroy call did so first, then
         * runs super.finalize.
         */
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);

        private native short native_getArrayIndex(long nativeRef);

        private native String native_getBaseSchema(long nativeRef);

        private native String native_getCommand(long nativeRef);

        private native ValueType native_getExpectedType(long nativeRef);

        private native String native_getKeypath(long nativeRef);

        private native String native_getPrincipal(long nativeRef);

        private native Value native_getResult(long nativeRef);

        private native ResultState native_getResultState(long nativeRef);

        private native Settings native_getSettings(long nativeRef);

        private native String native_getSpecifier(long nativeRef);

        private native boolean native_hasArrayIndexing(long nativeRef);

        private native boolean native_hasError(long nativeRef);

        private native boolean native_hasMetadataIndicator(long nativeRef);

        private native boolean native_hasValue(long nativeRef);

        private native void native_setError(long j, int i, String str, String str2);

        private native void native_setResult(long j, Value value);

        private native void native_setUnmodifiedResult(long nativeRef);

        /**
         * Every accessor below reads live native state through nativeRef on each call; nothing is
         * cached in Java.
         */
        public short getArrayIndex() {
            return native_getArrayIndex(this.nativeRef);
        }

        public String getBaseSchema() {
            return native_getBaseSchema(this.nativeRef);
        }

        public String getCommand() {
            return native_getCommand(this.nativeRef);
        }

        public ValueType getExpectedType() {
            return native_getExpectedType(this.nativeRef);
        }

        public String getKeypath() {
            return native_getKeypath(this.nativeRef);
        }

        public String getPrincipal() {
            return native_getPrincipal(this.nativeRef);
        }

        /**
         * Returns the Value the native side holds now; its type is not checked against
         * getExpectedType here.
         */
        public Value getResult() {
            return native_getResult(this.nativeRef);
        }

        public ResultState getResultState() {
            return native_getResultState(this.nativeRef);
        }

        public Settings getSettings() {
            return native_getSettings(this.nativeRef);
        }

        public String getSpecifier() {
            return native_getSpecifier(this.nativeRef);
        }

        public boolean hasArrayIndexing() {
            return native_hasArrayIndexing(this.nativeRef);
        }

        public boolean hasError() {
            return native_hasError(this.nativeRef);
        }

        public boolean hasMetadataIndicator() {
            return native_hasMetadataIndicator(this.nativeRef);
        }

        public boolean hasValue() {
            return native_hasValue(this.nativeRef);
        }

        public void setError(int code, String errorIdentifier, String reasonIdentifier) {
            native_setError(this.nativeRef, code, errorIdentifier, reasonIdentifier);
        }

        public void setResult(Value result) {
            native_setResult(this.nativeRef, result);
        }

        public void setUnmodifiedResult() {
            native_setUnmodifiedResult(this.nativeRef);
        }
    }
}
