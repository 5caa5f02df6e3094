/*
 * Contract for the store returned by TokenCrypto.getStore. The storage classes read its timestamp,
 * getBlob, getRs1, getMetadata, getCount, and getString and getSecureString at slots 1 and 2 to
 * assemble the current token. The remaining methods write or remove those values, and
 * beginTransaction, commit, endTransaction and cancelTransaction bracket groups of changes.
 */
package com.lanrilor.keymanagement.unifiedpin.storage;

import com.lanrilor.login.ui.model.AuthMetaData;

public interface TokenStore
{
    byte[] getBlob();

    void setMetadata(AuthMetaData metadata);

    void beginTransaction();

    void putToken(PinToken token);

    void clear();

    void commit();

    boolean hasData();

    void removeNamed(String name);

    void endTransaction();

    /**
     * createCurrentToken passes this count in the argument position where copyToken passes the
     * token's version.
     */
    int getCount();

    void putString(int index, String value);

    String getString(int index);

    void setTimestamp(long timestamp);

    void setBlob(byte[] salt);

    void removeEntry(int index);

    void setFlag(boolean added);

    void putText(int i, String value);

    byte[] getSalt();

    byte[] getRs1();

    String getSecureString(int index);

    void removeValue(int rs1Index);

    void setKeyBytes(byte[] computed);

    boolean hasKey(int i);

    String getStoreName();

    void removeKey(int rs1Index);

    boolean isEmpty();

    void setValue(byte[] rs1);

    AuthMetaData getMetadata();

    Long getTimestamp();

    void reset();

    /** Drops the changes made since beginTransaction. */
    void cancelTransaction();

    /** Marks which token slots are in use: bit 1 for slot 1, bit 2 for slot 2. */
    void setActiveTokens(int slots);

    boolean isPasscodeSet();

    void setVersion(int version);

    void setKeyVersion(int version);

    void setEncryptionFlag(int flag);

    /** The master key wrapped with the escrow key. */
    String getWrappedKey();

    void setWrappedKey(String wrappedKey);
}
