package com.lanrilor.tunnel.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanrilor.tunnel.sdk.BaseSdkApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class NativeLibLoader {

    private static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        byte[] buf = new byte[4096];
        while (true) {
            int readCount = is.read(buf);
            if (readCount == -1) {
                break;
            }
            os.write(buf, 0, readCount);
        }
    }

    /**
     * Only the two crypto library names get an architecture prefix; every other name, or an
     * unmatched os.arch, comes back unchanged. armv7 is tested before armv6, so an armv7 device
     * gets armv7_.
     */
    private static String versionedLibName(String libname) {
        if (libname.equalsIgnoreCase("libcrypto.so.1.0.0") || libname.equalsIgnoreCase("libssl.so.1.0.0")) {
            Properties prop = java.lang.System.getProperties();
            if (prop.getProperty("os.arch", "Could not find").contains("armv7")) {
                return "armv7_" + libname;
            } else if (prop.getProperty("os.arch", "Could not find").contains("armv6")) {
                return "arm_" + libname;
            } else if (prop.getProperty("os.arch", "Could not find").contains("x86") || prop.getProperty("os.arch", "Could not find").contains("i686")) {
                return "x86_" + libname;
            }
        }
        return libname;
    }
    /**
     * Loads just one library
     *
     * @param libName library name
     * @param isVersioned true to extract the library from the assets and load it from the app files
     * @throws IOException if the name is invalid or the library could not be loaded
     */
    public static void loadLib(String libName,boolean isVersioned) throws IOException {
        if ((null == libName) || (0 >= libName.length()))
            throw new IOException("VpnNativeAPI::loadLib() - Invalid lib name");

        VpnLogger.info("Loading lib - " + libName);
        if(isVersioned) {
            extractAndLoad(libName);
        } else {
	        try {
	            System.loadLibrary(libName);
	        } catch (Exception | UnsatisfiedLinkError ex) {
	            VpnLogger.errorWithException("VpnNativeAPI: Got an exception while loading the libraries. Exc: " + libName, ex);
	            // The cause is rethrown as an IOException carrying only the message, so callers
	            // see one exception type.
	            throw new IOException(ex.getMessage());
	        }
        }
    }

    /**
     * The copy in app files is reused whenever it exists, so a stale file is never
     * replaced. A failed copy is logged and its partial file deleted, and System.load still runs
     * and will then throw.
     */
    private static void extractAndLoad(String libName) {
        Context context = BaseSdkApplication.getAppContext();
        AssetManager assets = context.getAssets();
        File libPath = context.getFileStreamPath(libName);
        if (!libPath.exists()) {
            try {
                InputStream dlibStream = assets.open(versionedLibName(libName));
                OutputStream soStream = context.openFileOutput(libPath.getName(),
                        Context.MODE_APPEND);
                NativeLibLoader.copyStream(dlibStream, soStream);
                dlibStream.close();
                soStream.close();
            } catch (Exception exp) {
                VpnLogger.error("Load Versioned Library exception: " + exp);
                libPath.delete();
            }
        } else {
            VpnLogger.info("Library already exists "+ libName);
        }
        System.load(libPath.getAbsolutePath());
    }
}
