package com.lanrilor.keymanagement.unifiedpin.storage;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;

import java.util.Arrays;

/**
 * Token of the first format: rs1, salts and metadata plus the two strings of slot 1 (part id 1),
 * written under "ep1_mk" and "ep2_mk". It carries no key that rs1 unwraps, so the key
 * operations give null; BundleToken adds the wrapped slot 2 that has one.
 */
public class PlainToken extends PinToken
{
    protected String ep1 = "";
    protected String ep2 = "";

    @Override
    public String getPartName(final int index)
    {
        return index == 1 ? ep1 : "";
    }

    @Override
    public String getPartValue(final int index)
    {
        return index == 1 ? ep2 : "";
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof PinToken))
        {
            return false;
        }
        final PinToken o = (PinToken) obj;
        return timestamp == o.timestamp && Arrays.equals(rs1Token, o.getRs1()) && Arrays.equals(dkSalt, o.getDkSalt())
               && Arrays.equals(pzleBox, o.getPzleBox()) && TextUtils.equals(ep1, o.getPartName(1))
               && TextUtils.equals(ep2, o.getPartValue(1));
    }

    @Override
    public int hashCode()
    {
        int result = Long.hashCode(timestamp);
        result = 31 * result + Arrays.hashCode(rs1Token);
        result = 31 * result + Arrays.hashCode(dkSalt);
        result = 31 * result + Arrays.hashCode(pzleBox);
        result = 31 * result + (ep1 != null ? ep1.hashCode() : 0);
        result = 31 * result + (ep2 != null ? ep2.hashCode() : 0);
        return result;
    }

    @Override
    public byte[] encryptToken(final OpenSSLCryptUtil cryptUtil)
    {
        return null;
    }

    @Override
    public byte[] wrapToken(final byte[] authHash, final byte[] authSalt, final TokenCrypto authCryptoUtil, final OpenSSLCryptUtil cryptUtil)
    {
        return null;
    }

    @Override
    public boolean isUsable()
    {
        return !TextUtils.isEmpty(ep1);
    }

    /** Same token when both carry the same non-empty slot-1 key. */
    @Override
    public boolean isSameAs(final PinToken other)
    {
        return !TextUtils.isEmpty(ep1) && ep1.equals(other.getPartName(1));
    }

    /** Unlocks a store whose slot-1 key is this token's. */
    @Override
    public boolean unlock(final TokenCrypto tokenCrypto, final boolean storeToken)
    {
        return !TextUtils.isEmpty(ep1) && ep1.equals(tokenCrypto.getStore().getString(1));
    }

    @Override
    public boolean isComplete()
    {
        return !isRs1Empty() && !TextUtils.isEmpty(ep1) && !TextUtils.isEmpty(ep2) && dkSalt != null && dkSalt.length > 0;
    }

    @Override
    public Bundle writeToBundle(final Bundle b)
    {
        // the keys BundleToken reads back, so the token rebuilt from the bundle keeps them
        b.putByteArray("rs1_v2", rs1Token);
        b.putLong("ver", timestamp);
        b.putByteArray("mk_salt_v2", dkSalt);
        b.putByteArray("pb_salt_v2", pzleBox);
        b.putString("auth_type", getMetadataName());
        b.putString("ep1_mk", ep1);
        b.putString("ep2_mk", ep2);
        return b;
    }
}
