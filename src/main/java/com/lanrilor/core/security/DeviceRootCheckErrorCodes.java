/*
 * Supplies root check error codes by passing straight through to
 * LanriLorDevice.rootCheckErrorCodes, with no filtering or caching.
 */
package com.lanrilor.core.security;

import com.lanrilor.core.LanriLorDevice;

import java.util.List;

class DeviceRootCheckErrorCodes implements RootCheckErrorCodeSource {
    @Override
    public List<Integer> getRootCheckErrorCodes() {
        return LanriLorDevice.rootCheckErrorCodes();
    }
}
