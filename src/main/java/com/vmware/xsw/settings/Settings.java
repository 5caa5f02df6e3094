/*
 * Defines a key-based settings store whose work is done in native code. Static factories return
 * native-backed instances, and every operation in the private CppProxy forwards to a matching
 * native method, passing the stored native handle as the first argument. Typed getters take a
 * default or fallback value; reads, writes, counts, existence checks, removals and custom
 * operations also have a WithCallback form that returns nothing and passes a callback object
 * instead. The handle is released at most once, either through _djinni_private_destroy or during
 * finalization.
 */
package com.vmware.xsw.settings;

import androidx.annotation.Keep;

import com.vmware.xsw.settings.providers.Provider;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class Settings {
    /**
     * Create a new settings with default config.
     *
     */
    public static Settings create() {
        // Each static factory delegates to a native static on CppProxy; the Java side does no
        // setup of its own.
        return CppProxy.create();
    }

    /**
     * Get settings by name.
     *
     */
    public static Settings getByName(String name) {
        // The name is passed through unchanged; the native code decides what an unknown name
        // yields.
        return CppProxy.getByName(name);
    }

    /**
     * Like create and getByName, this returns whatever Settings object the native getDefault
     * produces.
     */
    public static Settings getDefault() {
        return CppProxy.getDefault();
    }

    /**
     * Attach setting provider to given key.
     * parameter @key: key
     * /
     * parameter @provider: provider to attach.
     */
    public abstract void attach(String key, Provider provider);

    /**
     * Attach setting provider from register which should be previously registered within register.
     * parameter @key: key to attach provider to.
     * /
     * parameter @registryName: name in register
     */
    public abstract void attachFromRegister(String key, String registryName);

    /**
     * Configure settings entry for given key
     * parameter @key: name of key which entry belongs to
     * /
     * parameter @chain: code which performs operations on stack
     */
    public abstract void configure(String key, ArrayList<String> chain);

    /**
     * Configure settings entry for given key
     * parameter @key: name of key which entry belongs to
     * /
     * parameter @op: operation which indicates for which op entry should be specialized
     * /
     * parameter @chain: code which performs operations on stack
     */
    public abstract void configureForOperations(String key, int op, ArrayList<String> chain);

    /**
     * Count of number of settings associated with given key.
     *
     */
    public abstract int count(String key);

    /**
     * Count of number of settings associated with given key.
     *
     */
    public abstract void countWithCallback(String key, CountCallback callback);

    /**
     * Perform custom operation on setting
     *
     */
    public abstract Value custom(String key, String name, Value args);

    /**
     * Perform custom operation on setting
     *
     */
    public abstract void customWithCallback(String key, String name, Value args, CustomCallback callback);

    /**
     * Remove setting previously attached.
     *
     */
    public abstract boolean detach(String key);

    /**
     * Check setting exists for given key.
     *
     */
    public abstract boolean exists(String key);

    /**
     * Check setting exists for given `key`.
     *
     */
    public abstract void existsWithCallback(String key, ExistsCallback callback);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract boolean getBoolean(String key, boolean value);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract void getBooleanWithCallback(String key, boolean value, GetBoolCallback callback);

    /**
     * getData is the only getter without a fallback parameter, so its result for an absent key
     * comes solely from native code.
     */
    public abstract byte[] getData(String key);

    /**
     * This is the callback variant of getData; like every WithCallback method, it returns void and
     * passes the callback object to native code.
     */
    public abstract void getDataWithCallback(String key, GetDataCallback callback);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract double getDouble(String key, double value);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract void getDoubleWithCallback(String key, double value, GetDoubleCallback callback);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract float getFloat(String key, float value);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract void getFloatWithCallback(String key, float value, GetFloatCallback callback);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract int getInt(String key, int value);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract void getIntWithCallback(String key, int value, GetIntCallback callback);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract String getString(String key, String value);

    /**
     * parameter @value: default value or fallback value
     */
    public abstract void getStringWithCallback(String key, String value, GetStringCallback callback);

    /**
     * Remove setting
     *
     */
    public abstract void remove(String key);

    /**
     * Remove setting
     *
     */
    public abstract void removeWithCallback(String key, RemoveCallback callback);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setBoolean(String key, boolean value);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setBooleanWithCallback(String key, boolean value, SetCallback callback);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setData(String key, byte[] value);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setDataWithCallback(String key, byte[] value, SetCallback callback);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setDouble(String key, double value);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setDoubleWithCallback(String key, double value, SetCallback callback);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setFloat(String key, float value);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setFloatWithCallback(String key, float value, SetCallback callback);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setInt(String key, int value);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setIntWithCallback(String key, int value, SetCallback callback);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setString(String key, String value);

    /**
     * parameter @value: value that be set
     *
     */
    public abstract void setStringWithCallback(String key, String value, SetCallback callback);

    @Keep
    private static final class CppProxy extends Settings {
        /**
         * The first destroy call sets this flag, so nativeDestroy cannot run twice, even when an
         * explicit destroy and finalization race.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Opaque handle to the native object; it is final, checked to be nonzero at construction,
         * and passed as the first argument of every instance native call.
         */
        private final long nativeRef;

        /**
         * These three statics back Settings.create, getByName and getDefault.
         */
        public static native Settings create();

        public static native Settings getByName(String name);

        public static native Settings getDefault();

        /**
         * Releases the native object behind the handle; only _djinni_private_destroy calls it.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * Each native_ method mirrors one Settings method, taking nativeRef first and then the
         * public arguments in the same order.
         */
        private native void native_attach(long nativeRef, String key, Provider provider);

        private native void native_attachFromRegister(long nativeRef, String key, String registryName);

        private native void native_configure(long nativeRef, String key, ArrayList<String> chain);

        private native void native_configureForOperations(long nativeRef, String key, int op, ArrayList<String> chain);

        private native int native_count(long nativeRef, String key);

        private native void native_countWithCallback(long nativeRef, String key, CountCallback callback);

        /**
         * Custom operations take and return Value objects, so their arguments and results cross
         * the boundary without a fixed Java type.
         */
        private native Value native_custom(long nativeRef, String key, String name, Value args);

        private native void native_customWithCallback(long nativeRef, String key, String name, Value args, CustomCallback callback);

        private native boolean native_detach(long nativeRef, String key);

        private native boolean native_exists(long nativeRef, String key);

        private native void native_existsWithCallback(long nativeRef, String key, ExistsCallback callback);

        /**
         * The value argument is forwarded as the default or fallback for the read; the numeric and
         * string getters follow the same pattern.
         */
        private native boolean native_getBoolean(long nativeRef, String key, boolean value);

        private native void native_getBooleanWithCallback(long nativeRef, String key, boolean value, GetBoolCallback callback);

        private native byte[] native_getData(long nativeRef, String key);

        private native void native_getDataWithCallback(long nativeRef, String key, GetDataCallback callback);

        private native double native_getDouble(long nativeRef, String key, double value);

        private native void native_getDoubleWithCallback(long nativeRef, String key, double value, GetDoubleCallback callback);

        private native float native_getFloat(long nativeRef, String key, float value);

        private native void native_getFloatWithCallback(long nativeRef, String key, float value, GetFloatCallback callback);

        private native int native_getInt(long nativeRef, String key, int value);

        private native void native_getIntWithCallback(long nativeRef, String key, int value, GetIntCallback callback);

        private native String native_getString(long nativeRef, String key, String value);

        private native void native_getStringWithCallback(long nativeRef, String key, String value, GetStringCallback callback);

        private native void native_remove(long nativeRef, String key);

        private native void native_removeWithCallback(long nativeRef, String key, RemoveCallback callback);

        private native void native_setBoolean(long nativeRef, String key, boolean value);

        private native void native_setBooleanWithCallback(long nativeRef, String key, boolean value, SetCallback callback);

        private native void native_setData(long nativeRef, String key, byte[] value);

        private native void native_setDataWithCallback(long nativeRef, String key, byte[] value, SetCallback callback);

        private native void native_setDouble(long nativeRef, String key, double value);

        private native void native_setDoubleWithCallback(long nativeRef, String key, double value, SetCallback callback);

        private native void native_setFloat(long nativeRef, String key, float value);

        private native void native_setFloatWithCallback(long nativeRef, String key, float value, SetCallback callback);

        private native void native_setInt(long nativeRef, String key, int value);

        private native void native_setIntWithCallback(long nativeRef, String key, int value, SetCallback callback);

        private native void native_setString(long nativeRef, String key, String value);

        private native void native_setStringWithCallback(long nativeRef, String key, String value, SetCallback callback);

        /**
         * No Java code in Settings calls this private constructor. The final field is assigned
         * only on the nonzero path, and the other path throws, so the constructor never completes
         * with nativeRef unset.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            // For example, a native factory that hands over 0 gets a RuntimeException instead of a
            // proxy whose later calls would pass 0 to native code.
            throw new RuntimeException("nativeRef is zero");
        }

        /**
         * Public, so callers outside the class can release the handle early. getAndSet returns the
         * previous flag, so only the first caller, whether explicit or from finalize, sees false
         * and frees the native object.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Runs when the garbage collector finalizes the proxy and releases the native object if no
         * explicit destroy happened first; super.finalize runs afterwards.
         */
        @Override
        protected void finalize() throws Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Returns the native count directly; nothing is cached in Java, so each call crosses into
         * native code.
         */
        @Override // com.vmware.xsw.settings.Settings
        public int count(String key) {
            return native_count(this.nativeRef, key);
        }

        /**
         * The callback object is passed to native code as is; Java does not reject a null
         * callback.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void countWithCallback(String key, CountCallback callback) {
            native_countWithCallback(this.nativeRef, key, callback);
        }

        /**
         * The parameter is named checker here, but it is the same Provider that Settings.attach
         * receives.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void attach(String key, Provider checker) {
            native_attach(this.nativeRef, key, checker);
        }

        /**
         * Per the interface docs, registryName refers to a provider that must already be
         * registered; Java does no lookup of its own.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void attachFromRegister(String key, String registryName) {
            native_attachFromRegister(this.nativeRef, key, registryName);
        }

        @Override // com.vmware.xsw.settings.Settings
        public boolean detach(String key) {
            return native_detach(this.nativeRef, key);
        }

        /**
         * chain is passed as the caller's list object; the Java side neither copies it nor
         * validates its entries.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void configure(String key, ArrayList<String> chain) {
            native_configure(this.nativeRef, key, chain);
        }

        /**
         * op is a plain int forwarded unchanged; no range check happens in Java.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void configureForOperations(String key, int op, ArrayList<String> chain) {
            native_configureForOperations(this.nativeRef, key, op, chain);
        }

        /**
         * args and the returned Value pass through unchanged; name selects the operation on the
         * native side.
         */
        @Override // com.vmware.xsw.settings.Settings
        public Value custom(String key, String name, Value args) {
            return native_custom(this.nativeRef, key, name, args);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void customWithCallback(String key, String name, Value args, CustomCallback callback) {
            native_customWithCallback(this.nativeRef, key, name, args, callback);
        }

        /**
         * The fallback value reaches native code unchanged, so its meaning for a missing key is
         * decided there.
         */
        @Override // com.vmware.xsw.settings.Settings
        public boolean getBoolean(String key, boolean value) {
            return native_getBoolean(this.nativeRef, key, value);
        }

        /**
         * Same as getBoolean, except the result is not returned here; both the fallback and the
         * callback go to native code.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void getBooleanWithCallback(String key, boolean value, GetBoolCallback callback) {
            native_getBooleanWithCallback(this.nativeRef, key, value, callback);
        }

        @Override // com.vmware.xsw.settings.Settings
        public byte[] getData(String key) {
            return native_getData(this.nativeRef, key);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void getDataWithCallback(String key, GetDataCallback callback) {
            native_getDataWithCallback(this.nativeRef, key, callback);
        }

        @Override // com.vmware.xsw.settings.Settings
        public double getDouble(String key, double value) {
            return native_getDouble(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void getDoubleWithCallback(String key, double value, GetDoubleCallback callback) {
            native_getDoubleWithCallback(this.nativeRef, key, value, callback);
        }

        /**
         * Float and double getters are separate native calls, so no precision conversion between
         * them happens in Java.
         */
        @Override // com.vmware.xsw.settings.Settings
        public float getFloat(String key, float value) {
            return native_getFloat(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void getFloatWithCallback(String key, float value, GetFloatCallback callback) {
            native_getFloatWithCallback(this.nativeRef, key, value, callback);
        }

        /**
         * As with the other typed getters, only nativeRef and the arguments are forwarded; no type
         * conversion happens in Java.
         */
        @Override // com.vmware.xsw.settings.Settings
        public int getInt(String key, int value) {
            return native_getInt(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void getIntWithCallback(String key, int value, GetIntCallback callback) {
            native_getIntWithCallback(this.nativeRef, key, value, callback);
        }

        @Override // com.vmware.xsw.settings.Settings
        public String getString(String key, String value) {
            // A null fallback string is forwarded as is; Java substitutes nothing.
            return native_getString(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void getStringWithCallback(String key, String value, GetStringCallback callback) {
            native_getStringWithCallback(this.nativeRef, key, value, callback);
        }

        @Override // com.vmware.xsw.settings.Settings
        public boolean exists(String key) {
            return native_exists(this.nativeRef, key);
        }

        /**
         * Returns void; any answer goes through the ExistsCallback object rather than a return
         * value.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void existsWithCallback(String key, ExistsCallback callback) {
            native_existsWithCallback(this.nativeRef, key, callback);
        }

        /**
         * remove returns nothing, unlike detach, so callers cannot learn from it whether a setting
         * was present.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void remove(String key) {
            native_remove(this.nativeRef, key);
        }

        /**
         * The callback form of remove; like remove, it gives the caller no return value.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void removeWithCallback(String key, RemoveCallback callback) {
            native_removeWithCallback(this.nativeRef, key, callback);
        }

        /**
         * Setters return void, so the direct forms report nothing back; the WithCallback forms
         * take a SetCallback instead.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void setBoolean(String key, boolean value) {
            native_setBoolean(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setBooleanWithCallback(String key, boolean value, SetCallback callback) {
            native_setBooleanWithCallback(this.nativeRef, key, value, callback);
        }

        /**
         * The byte array reference is handed to native code without any copy on the Java side.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void setData(String key, byte[] value) {
            native_setData(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setDataWithCallback(String key, byte[] value, SetCallback callback) {
            native_setDataWithCallback(this.nativeRef, key, value, callback);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setDouble(String key, double value) {
            native_setDouble(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setDoubleWithCallback(String key, double value, SetCallback callback) {
            native_setDoubleWithCallback(this.nativeRef, key, value, callback);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setFloat(String key, float value) {
            native_setFloat(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setFloatWithCallback(String key, float value, SetCallback callback) {
            native_setFloatWithCallback(this.nativeRef, key, value, callback);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setInt(String key, int value) {
            native_setInt(this.nativeRef, key, value);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setIntWithCallback(String key, int value, SetCallback callback) {
            native_setIntWithCallback(this.nativeRef, key, value, callback);
        }

        @Override // com.vmware.xsw.settings.Settings
        public void setString(String key, String value) {
            native_setString(this.nativeRef, key, value);
        }

        /**
         * This is the last of the callback forms; each of them passes the callback as the final
         * native argument, after the value.
         */
        @Override // com.vmware.xsw.settings.Settings
        public void setStringWithCallback(String key, String value, SetCallback callback) {
            native_setStringWithCallback(this.nativeRef, key, value, callback);
        }
    }
}
