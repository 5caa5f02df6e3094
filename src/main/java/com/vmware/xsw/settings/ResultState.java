package com.vmware.xsw.settings;

import androidx.annotation.Keep;

/**
 * Keep is needed because native code resolves these constants by name; renaming or reordering them
 * would break that lookup.
 */
@Keep
public enum  ResultState {
    /**
     * Setting not found. This representing certain state of `!exists`
     * \nnot to be found during `getX` operation.
     *
     */
    UNDEFINED,
    /**
     * Setting exists. This representing certain state of `exists`
     * \nfound when doesn't relate to read operation.
     *
     */
    DEFINED,
    /**
     * Setting given. This representing certain state of `exists`
     * \nfound during read operation which gives `get`.
     *
     */
    GIVEN;
}
