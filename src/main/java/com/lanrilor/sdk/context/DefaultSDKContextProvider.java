/*
 * Default factory that builds a new SDKContextImpl on each create call.
 */
package com.lanrilor.sdk.context;

public class DefaultSDKContextProvider implements SDKContextProvider {
    @Override
    public SDKContext create() {
        return new SDKContextImpl();
    }
}
