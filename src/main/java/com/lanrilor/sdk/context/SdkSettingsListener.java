package com.lanrilor.sdk.context;

import com.lanrilor.core.task.TaskResult;
import com.lanrilor.sdk.configuration.ExtendedConfiguration;

/**
 * Implemented by objects that provide access to the SDK embedded configuration.
 *
 */
public interface SdkSettingsListener {

    /**
     * Called when the SDK encounters an error starting.
     *
     * @param result a successful or errored task result
     */
    void onTaskResult(TaskResult result);

    /**
     * Called when a valid SDK configuration is available.
     *
     * @param configuration the extended configuration
     */
    void onConfiguration(ExtendedConfiguration configuration);
}
