/*
 * Callback that receives an SDKAction together with its result data map.
 */
package com.lanrilor.sdk.context.state;

import com.lanrilor.sdk.context.SDKAction;

import java.util.Map;

public interface SDKActionListener
{
    void onAction(SDKAction action, Map<String, Object> resultData);
}
