/*
 * Lazily creates one shared DefaultTimeoutPolicy; only the first caller's context is used.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;

public class TimeoutPolicyProvider {

    private static TimeoutPolicy policy;

    public static synchronized TimeoutPolicy getPolicy(Context context){
        if(policy == null){
            policy = new DefaultTimeoutPolicy(context);
        }
        return policy;
    }
}
