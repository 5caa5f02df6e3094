package com.vmware.awapteligentbridge;

/**
 * Abstraction over the reporting session so callers can reset it and push data without depending
 * on the SDK type.
 */
public interface IApteligentService {

    /**
     * Reset Apteligent session.
     */
    void reset();

    /**
     * Log stringized JSON data.
     * @param data data content that needs to be logged.
     * @param status status code of the logged content.
     * @return return true if logged, otherwise return false.
     */
    boolean reportStatus(String data, StatusCode status);

    /**
     * Data push status.
     */
    enum StatusCode {
        /**
         * reportStatus takes one of these codes along with the data being logged.
         */
        SUCCESS,
        RESET_PER_TENANT_MODE,
        SDK_NOT_READY,
        SERVER_ERROR
    };
}
