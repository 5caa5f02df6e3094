/*
 * Declares a string key-value store whose reads and writes can fail with StorageException, which
 * carries one of the StorageErrorCode values.
 */
package com.lanrilor.tunnel.model;

import java.util.Map;

public interface IStorage {
    enum StorageErrorCode  {
        STORAGE_CORRUPTED,
    }

    class StorageException extends Exception {
        StorageErrorCode errorCode;

        public StorageException(StorageErrorCode errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        /**
         * Prefixes the code, so a corrupted store reports "ErrorCode: STORAGE_CORRUPTED, Msg: "
         * followed by the message; toString returns the same text.
         */
        @Override
        public String getMessage() {
            return "ErrorCode: " + errorCode + ", Msg: " + super.getMessage();
        }

        @Override
        public String toString() {
            return getMessage();
        }
    }

    Map<String, String> load(String prefix) throws StorageException ;
    int getVersion(String key) throws StorageException;
    int getSize(String prefix) throws StorageException;
    void clearAll();
    boolean put(String key, String value) throws StorageException;
    boolean update(String key, String value) throws StorageException;
    Map<String, String> fetch(String key) throws StorageException;
    void compact();
}
