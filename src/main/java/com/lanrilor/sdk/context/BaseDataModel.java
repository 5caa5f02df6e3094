package com.lanrilor.sdk.context;

/**
 * The SDK's stored data as the SDK context hands it out (the group id, HMAC and encryption keys of
 * SdkDataStore). SDKDataModel adds the server, login, token and EULA data the SDK keeps.
 */
public interface BaseDataModel extends SdkDataStore {
}
