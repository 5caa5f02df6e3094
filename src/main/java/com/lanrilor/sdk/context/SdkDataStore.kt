/*
 * Contract for storing and reading the SDK's encryption key and its timestamp, device token, group
 * id and HMAC key.
 */
package com.lanrilor.sdk.context

interface SdkDataStore {
    fun setEncryptionKey(encryptionKey: ByteArray?)
    fun setEncryptionKeyWithTime(encryptionKey: ByteArray?, keyTimeStamp: Long)
    fun getDeviceToken(): String?
    fun getKeyTimestamp(): Long
    fun getEncryptionKey(): ByteArray
    fun getGroupId(): String?
    fun getHmacKey(): ByteArray
}
