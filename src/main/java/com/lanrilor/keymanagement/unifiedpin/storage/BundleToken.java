/*
 * Extends PlainToken with two wrapped strings, wrappedEp1 and wrappedEp2, and converts the token
 * to and from a Bundle under one set of keys. Most overrides first test whether a wrapped string
 * is empty: if it is, they defer to PlainToken, and otherwise they act on the wrapped values. Part
 * id 2 exposes wrappedEp1 as its name and wrappedEp2 as its value, and equals and isSameAs read
 * these from the other token.
 */
package com.lanrilor.keymanagement.unifiedpin.storage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.util.ArrayUtils;

public class BundleToken extends PlainToken
{
   protected String wrappedEp1 = "";
   protected String wrappedEp2 = "";

   public BundleToken(final Bundle bundle)
   {
      // Missing byte arrays arrive as null and missing strings as "". "tk_ver" defaults to "1",
      // and a non-numeric value makes Integer.parseInt throw.
      this(bundle.getByteArray("rs1_v2"),
           bundle.getLong("ver"),
           bundle.getString("ep1_mk", ""),
           bundle.getString("ep2_mk", ""),
           bundle.getByteArray("mk_salt_v2"),
           bundle.getByteArray("pb_salt_v2"),
           AuthMetaData.fromJson(bundle.getString("auth_type")),
           bundle.getString("ep1_wrapped_mk", ""),
           bundle.getString("ep2_wrapped_mk", ""),
           Integer.parseInt(bundle.getString("tk_ver", String.valueOf(1))));
   }

   public BundleToken(final byte[] _rs1Token,
                      final long _timestamp,
                      final String _wrappedEp1,
                      final String _wrappedEp2,
                      final byte[] _dkSaltToken,
                      final byte[] _pzleBoxToken,
                      final AuthMetaData _metadata,
                      final String _wrappedEp1Salt,
                      final String _wrappedEp2Salt,
                      final int _version)
   {

      // _wrappedEp1 and _wrappedEp2 fill ep1 and ep2, which the Bundle constructor reads from
      // "ep1_mk" and "ep2_mk". The _Salt parameters fill wrappedEp1 and wrappedEp2.
      rs1Token = _rs1Token;
      timestamp = _timestamp;
      ep1 = _wrappedEp1;
      ep2 = _wrappedEp2;
      dkSalt = _dkSaltToken;
      pzleBox = _pzleBoxToken;
      metadata = _metadata;
      wrappedEp1 = _wrappedEp1Salt;
      wrappedEp2 = _wrappedEp2Salt;
      version = _version;

   }

   private int stringLength(final String value)
   {
      // Null and empty both give 0, so a null string is never dereferenced.
      return TextUtils.isEmpty(value) ? 0 : value.length();
   }

   @Override
   public String getPartName(final int _partId)
   {
      // Only id 2 is handled here; every other id goes to PlainToken.
      switch (_partId)
      {
         case 2:
            return wrappedEp1;
         default:
            return super.getPartName(_partId);
      }
   }

   @Override
   public String getPartValue(final int _partId)
   {
      switch (_partId)
      {
         case 2:
            return wrappedEp2;
         default:
            return super.getPartValue(_partId);
      }
   }

   @Override
   public boolean equals(final Object obj)
   {
      // Needs PlainToken's equality plus matching part-2 strings, which are read through the other
      // token's getPartName and getPartValue.
      final PinToken o = (PinToken) obj;

      return super.equals(obj) && wrappedEp1.equals(o.getPartName(2)) && wrappedEp2.equals(o.getPartValue(2));
   }

   @Override
   public byte[] encryptToken(final OpenSSLCryptUtil e)
   {
      // With no wrappedEp2 the plain path is used. Otherwise rs1Token and pzleBox must both be
      // present or the result is null, and e.decrypt gets their concatenation together with the
      // Base64-decoded wrappedEp2.
      if (TextUtils.isEmpty(wrappedEp2))
      {
         return super.encryptToken(e);
      }
      else
      {
         if (isRs1Empty() || isPzleBoxEmpty())
         {
            return null;
         }
         else
         {
            return e.decrypt(TokenBundles.concat(rs1Token, pzleBox), Base64.decode(wrappedEp2, Base64.DEFAULT));
         }
      }
   }

   @Override
   public byte[] wrapToken(final byte[] rs1,
                           final byte[] dkSalt,
                           final TokenCrypto cryptStore,
                           final OpenSSLCryptUtil cu)
   {
      // An empty rs1 or dkSalt gives null without consulting the store. Store secure string 2 then
      // picks the path, and an empty one means PlainToken's wrapToken.
      if (!ArrayUtils.isEmpty(rs1) && !ArrayUtils.isEmpty(dkSalt))
      {
        if (TextUtils.isEmpty(cryptStore.getStore().getSecureString(2)))
        {
          return super.wrapToken(rs1, dkSalt, cryptStore, cu);
        }
        else
        {
          byte[] wrappedToken = cu.decrypt(TokenBundles.concat(rs1, dkSalt), Base64.decode(cryptStore.getStore().getSecureString(2), Base64.DEFAULT));
          // fall back to the base implementation when the second key does not yield a result
          return wrappedToken != null ? wrappedToken : super.wrapToken(rs1, dkSalt, cryptStore, cu);
        }
      }
      return null;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + (wrappedEp1 != null ? wrappedEp1.hashCode() : 0);
      result = 31 * result + (wrappedEp2 != null ? wrappedEp2.hashCode() : 0);
      return result;
   }

   @Override
   public int getVersion()
   {
      // Adds bit value 2 when wrappedEp1 is present, so a base version of 1 becomes 3 while a base
      // of 2 or 3 stays the same.
      return TextUtils.isEmpty(wrappedEp1) ? super.getVersion() : super.getVersion() | 2;
   }

   @Override
   public boolean isUsable()
   {
      // A present wrappedEp1 alone makes the token usable.
      if (TextUtils.isEmpty(wrappedEp1))
      {
         return super.isUsable();
      }
      else
      {
         return true;
      }
   }

   @Override
   public boolean isSameAs(final PinToken token)
   {

      // The plain comparison runs only when the other token's part-1 name and this ep1 are both
      // non-empty. Failing that, a non-empty wrappedEp1 equal to the other token's part-2 name
      // still matches, so two empty strings never match.
      boolean result = !TextUtils.isEmpty(token.getPartName(1)) && !TextUtils.isEmpty(ep1) && super.isSameAs(token);

      if (!result)
      {
         if (token.getPartName(2).equals(wrappedEp1) && !TextUtils.isEmpty(wrappedEp1)) result = true;
      }

      return result;

   }

   @Override
   public boolean unlock(final TokenCrypto crypto, final boolean force)
   {
      TokenStore tokenStore = crypto.getStore();
      // Short-circuiting keeps super.unlock from running when store string 1 or ep1 is empty. Only
      // with force can a match between store string 2 and a non-empty wrappedEp1 unlock instead.
      boolean result = !TextUtils.isEmpty(tokenStore.getString(1)) && !TextUtils.isEmpty(ep1) && super.unlock(crypto, force);
      if (!result && force)
      {
         result = crypto.getStore().getString(2).equals(wrappedEp1) &&
                   !TextUtils.isEmpty(wrappedEp1);
      }

      return result;
   }

   @Override
   public boolean isComplete()
   {
      // True when rs1Token, wrappedEp1, wrappedEp2 and dkSalt are all present. Otherwise
      // PlainToken decides, so this check can only widen completeness.
      boolean result = !ArrayUtils.isEmpty(rs1Token) && !TextUtils.isEmpty(wrappedEp1) &&
                       !TextUtils.isEmpty(wrappedEp2) && !ArrayUtils.isEmpty(dkSalt);
      return result == false ? super.isComplete() : result;
   }

   @Override
   public Bundle writeToBundle(final Bundle backup)
   {
      // The keys match those the Bundle constructor reads. tk_ver is stored as a string because
      // the constructor parses it back with Integer.parseInt.
      backup.putByteArray("rs1_v2", rs1Token);
      backup.putLong("ver", timestamp);
      backup.putByteArray("mk_salt_v2", dkSalt);
      backup.putByteArray("pb_salt_v2", pzleBox);
      backup.putString("auth_type", getMetadataName());
      backup.putString("ep1_wrapped_mk", wrappedEp1);
      backup.putString("ep2_wrapped_mk", wrappedEp2);
      backup.putString("tk_ver", Integer.toString(version));

      // Runs after the puts above, so any key that PlainToken also writes keeps PlainToken's
      // value.
      super.writeToBundle(backup);
      return backup;
   }

   @Override
   public String toString()
   {
      // Strings are printed in full with their lengths, while byte arrays show only whether their
      // Base64 form is non-empty and its length.
      return "wrapped ep1: " + wrappedEp1 + "-length: " + stringLength(wrappedEp1) +
             "\nwrapped ep2 : " + wrappedEp2 + "-length: " + stringLength(wrappedEp2) +'\n' +
             " encrypted ep1 " + ep1 + "-length: "+ stringLength(ep1) + '\n' +
          " encrypted ep2 " + ep2 + "-length: " + stringLength(ep2) + '\n' +
          " pzlebox present:" + !TextUtils.isEmpty(TokenBundles.encodeBase64(pzleBox)) + "-length: "
             + stringLength(TokenBundles.encodeBase64(pzleBox)) + '\n' +
          " dk present:" + !TextUtils.isEmpty(TokenBundles.encodeBase64(dkSalt))+ "-length: "
                + stringLength(TokenBundles.encodeBase64(dkSalt)) + '\n' +
          " rs1 present:" + !TextUtils.isEmpty(TokenBundles.encodeBase64(rs1Token)) + "-length: "
                + stringLength(TokenBundles.encodeBase64(rs1Token)) + '\n' +
          " Metadata: " + metadata;
   }

}
