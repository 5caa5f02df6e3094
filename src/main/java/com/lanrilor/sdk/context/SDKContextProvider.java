/*
 * Factory contract that supplies SDKContext instances to callers.
 */
package com.lanrilor.sdk.context;

public interface SDKContextProvider {
    SDKContext create();
}
