package com.lanrilor.tunnel.client;

import android.content.Context;

import com.lanrilor.crypto.openssl.OpenSSLLoadException;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.NativeLibLoader;
import com.lanrilor.tunnel.util.VpnLogger;

import java.io.IOException;

/**
 * NativeAPI defines java language access to the various native APIs exported by the tunnel.
 */
public class NativeAPI {

    /**
     * Base constructor of NativeAPI
     */
    protected NativeAPI() {}

    /**
     * Call native API with an array of objects as data.
     * @param data - objects to operate on
     * @return native result code
     */
    public static native int executeCommandObjArray(int target, int major, int minor, Object[] data);

    /**
     * Call native API with the minimal supported method notation.
     * @param target - Call tag. This is a major kind of operation.
     * @param major - major command value
     * @param minor - sub function. Operation to perform.
     * @param data - Content as defined by target value
     * @return native result code
     */
    public static native int executeCommand(int target, int major, int minor, Object data);

    /**
     * Call native API for testing purposes.
     * @param target - Call tag. This is a major kind of operation.
     * @param major - major command value
     * @param minor - sub function. Operation to perform.
     * @param magicWord - word passed to the native test command
     * @param devCmdProtectKey - key passed to the native test command
     * @param data - Content as defined by target value
     * @return native result code
     */
    public static native int executeTestCommand(int target, int major, int minor, String magicWord, String devCmdProtectKey, Object data);

    /**
     * Checks whether ipAddr is reachable.
     * @param ipAddr
     * @param timeoutMs
     * @return - true if reachable
     */
    public static native boolean checkConnectivity(String ipAddr, int timeoutMs);

    /**
     * Returns false instead of throwing, so loadLibraries can report OpenSSL failure through its
     * own result.
     */
    private static boolean initializeOpenSSL(Context context) {
        try {
            OpenSSLCryptUtil.initialize(context);
            return true;
        } catch (OpenSSLLoadException e) {
            VpnLogger.errorWithException("initializeOpenSSL: Got an exception while initializing. Exc: " + e, e);
            return false;
        }
    }

    /**
     * To load required native libraries.
     * @return true if loaded successfully, false otherwise.
     */
    public static boolean loadLibraries() {
        // Stays false unless every step completes, so any early return or caught IOException
        // reports failure.
        boolean hasLibLoadSuccessful = false;
        try {
            // OpenSSL is initialized first; if it fails, neither native library is loaded.
            if(!initializeOpenSSL(BaseSdkApplication.getAppContext())) {
                VpnLogger.error("VpnNativeApi: Failed to initialize Open SSL libraries");
                //The library load failed, so the function returns false by default
                return hasLibLoadSuccessful;
            }
            //Load the libc++ and vpn plugin libraries.
            NativeLibLoader.loadLib("c++_shared", false);
            // Loaded after c++_shared, which is loaded first here; if either load throws
            // IOException, the flag stays false.
            NativeLibLoader.loadLib("vpn_plugin", false);
            hasLibLoadSuccessful = true;
        } catch (IOException e) {
            // Only IOException is caught; other exceptions from the loader pass to the caller.
            VpnLogger.errorWithException("VpnNativeApi::loadLibraries() Exception - ", e);
        }
        return hasLibLoadSuccessful;
    }
}
