/*
 * Retrieves an installed package's signing certificate, parses it as X.509 and checks whether its
 * public key equals that of any Base64-encoded certificate in an allow list. hasMatchingKey drives
 * the flow by calling toPublicKey on the app certificate and on each list entry. Failures along
 * the way yield null or false rather than exceptions.
 */
package com.lanrilor.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

public final class AppSignatureUtils
{
  public static byte[] getSignatureBytes(String packageName, PackageManager pm)
  {
    if ((packageName == null) || (packageName.length() == 0)) {
      return null;
    }
    if (pm == null) {
      return null;
    }
    try
    {
      // Flag 64 asks for signature data, and only the first signer is used; a missing package or
      // empty signature array lands in the catch and returns null.
      PackageInfo packageInfo = pm.getPackageInfo(packageName, 64);
      return packageInfo.signatures[0].toByteArray();
    }
    catch (Exception e)
    {
      Log.d("LanriLorSDK", "AppPermissionUtility Certificate info extraction issue " + e.toString(), e);
    }
    return null;
  }
  
  public static PublicKey toPublicKey(byte[] bytes)
  {
    if (bytes == null) {
      return null;
    }
    try
    {
      Certificate cert = CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(bytes));
      return cert.getPublicKey();
    }
    catch (Exception e)
    {
      Log.d("LanriLorSDK", "AppPermissionUtility Certificate converting public key issue " + e.toString(), e);
    }
    return null;
  }
  
  public static boolean hasMatchingKey(byte[] appKey, String[] whiteList)
  {
    PublicKey targetKey = toPublicKey(appKey);
    if (targetKey == null) {
      return false;
    }
    for (String whiteKey : whiteList)
    {
      byte[] certBytes = Base64.decode(whiteKey, 0);
      PublicKey wKey = toPublicKey(certBytes);
      if (wKey != null) {
        // Keys are compared by their encoded bytes, so two different certificates over the same
        // key count as a match.
        if (Arrays.equals(wKey.getEncoded(), targetKey.getEncoded()))
        {
          Log.d("LanriLorSDK", "AppPermissionUtility appKey match");
          return true;
        }
      }
    }
    return false;
  }
}
