package com.lanrilor.core.security;

import java.util.List;

/**
 * Source of root check error codes.
 */
public interface RootCheckErrorCodeSource {
    List<Integer> getRootCheckErrorCodes();
}
