package com.vmware.chameleon;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the JavaScript runtime (libchameleon_jni with libcrypto), which cannot be had. It
 * runs no JavaScript: it keeps the started configuration and the path mappings, reads the driver
 * file named in the configuration (the events a driver handles are the names it holds), and
 * accepts scripts and events while started.
 */
@Implements(className = "com.vmware.chameleon.ContextDelegate", isInAndroidSdk = false)
public class ShadowContextDelegate {
    private ConfigurationExt config;
    private String driver = "";
    final Map<String, String> resourcePaths = new HashMap<>();
    final Map<String, String> storagePaths = new HashMap<>();

    @Implementation
    protected void nativeStartChameleonContext(ConfigurationExt config) throws IOException {
        File driverFile = new File(config.driverLoc);
        driver = driverFile.isFile() ? new String(Files.readAllBytes(driverFile.toPath()), StandardCharsets.UTF_8) : "";
        this.config = config;
    }

    @Implementation
    protected void nativeStop() {
        config = null;
    }

    @Implementation
    protected boolean nativeEvaluateJavascript(String script) {
        return config != null;
    }

    @Implementation
    protected void nativeEmitDeviceDriverEvent(String eventId, String eventData, boolean isJSON) {
        if (config == null) throw new IllegalStateException("Chameleon context is not started");
    }

    @Implementation
    protected boolean nativeHasDeviceDriverEvent(String eventId) {
        return config != null && driver.contains(eventId);
    }

    @Implementation
    protected void nativeSetResourcePathMapping(String prefix, String path) {
        resourcePaths.put(prefix, path);
    }

    @Implementation
    protected void nativeSetStoragePathMapping(String prefix, String path) {
        storagePaths.put(prefix, path);
    }
}
