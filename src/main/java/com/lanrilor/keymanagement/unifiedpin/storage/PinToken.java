/*
 * Abstract base for a PIN token: it holds rs1, dkSalt, pzleBox, metadata, timestamp and version,
 * and leaves serialization, encryption, wrapping, unlocking and comparison to subclasses. The
 * storage classes reject tokens whose rs1 is empty, and they rebuild tokens through writeToBundle
 * and TokenBundles.
 */
package com.lanrilor.keymanagement.unifiedpin.storage;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.util.ArrayUtils;

public abstract class PinToken
{
    public long timestamp;
    protected byte[] rs1Token;
    protected byte[] dkSalt;
    protected byte[] pzleBox;
    /**
     * Stays 1 unless a subclass or caller sets it.
     */
    protected int version = 1;

    protected AuthMetaData metadata;

    public AuthMetaData getMetadata() {
        return metadata;
    }

    public String getMetadataName() {
        // Returns the metadata serialized as JSON, or null when there is no metadata.
        return metadata != null ? metadata.toJson() : null;
    }

    public byte[] getDkSalt() {
        return dkSalt;
    }

    public abstract String getPartName(int index);

    public abstract String getPartValue(int index);

    @Override
    public abstract boolean equals(Object o);

    public abstract byte[] encryptToken(OpenSSLCryptUtil cryptUtil);

    public abstract byte[] wrapToken(byte[] authHash, byte[] authSalt, TokenCrypto authCryptoUtil, OpenSSLCryptUtil cryptUtil);

    public byte[] getPzleBox() {
        return pzleBox;
    }

    public byte[] getRs1() {
        return rs1Token;
    }

    public int getVersion() {
        return version;
    }

    public abstract boolean isUsable();

    public abstract boolean isSameAs(PinToken other);

    public abstract boolean unlock(TokenCrypto tokenCrypto, boolean storeToken);

    public boolean isPzleBoxEmpty() {
        return ArrayUtils.isEmpty(pzleBox);
    }

    /**
     * True for null, empty or all-zero rs1: {0,0,0} gives true, while {0,7} returns false on
     * reaching the second byte.
     */
    public boolean isRs1Zero() {
        if(isRs1Empty()) {
           return true;
        }

        for (int ibyte = 0; ibyte < rs1Token.length; ++ibyte) {
            if(rs1Token[ibyte] != 0) {
                return false;
            }
        }

        return true;
    }

    public boolean isRs1Empty() {
        return ArrayUtils.isEmpty(rs1Token);
    }

    public abstract boolean isComplete();

    public void setPzleBox(byte[] pzleBox) {
        this.pzleBox = pzleBox;
    }

    public void setRs1(byte[] rs1) {
        this.rs1Token = rs1;
    }

    public abstract Bundle writeToBundle(Bundle b);

    @Override
    public String toString() {
        // Reports only whether each field is present, never its bytes; pzleBox and dkSalt count as
        // present when their Base64 encoding is non-empty.
        return "token rs1 present: " + !ArrayUtils.isEmpty(rs1Token) +
               "\npzlebox present: " +  !TextUtils.isEmpty(TokenBundles.encodeBase64(pzleBox)) +
               "\ndksalt present: " +  !TextUtils.isEmpty(TokenBundles.encodeBase64(dkSalt)) +
               "\nMetadata: " + metadata;
    }
}
