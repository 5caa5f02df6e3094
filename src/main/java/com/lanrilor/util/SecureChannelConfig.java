/*
 * Builds the configuration for the SDK's secure network channel and stores its inputs and results
 * in shared preferences: host, user agent, channel key id, security level, and the client identity
 * and server certificate paths. getOrCreateSecureChannel either reuses the stored settings or runs
 * a new setup through ComplianceLogger and saves what that setup returns. The resolved server
 * certificate path is also cached in a static field that every instance shares.
 */
package com.lanrilor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.Preconditions;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.ComplianceLogger;
import com.lanrilor.net.securechannel.SecurityLevel;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;

import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class SecureChannelConfig
{
  private static final String TAG = "k0";
  private static String cachedServerCert = null;
  private SDKDataModel sdkDataModel = KoinJavaComponent.get(SDKDataModel.class);

  private NameValuePair loadClientIdentity(Context context)
  {
    SharedPreferences sharedPreferences = SdkContextHolder.getInstance().getSharedPreferences();
    NameValuePair certificate = null;
    String certPath = sharedPreferences.getString("identity_cert", null);
    String keyPath = sharedPreferences.getString("identity_pk", null);
    // Both stored paths must be present, otherwise null is returned; the pair holds the
    // certificate path as name and the key path as value.
    if ((certPath != null) && (keyPath != null))
    {
      certPath = resolveCertPath(context, certPath);
      keyPath = resolveCertPath(context, keyPath);

      certificate = new NameValuePair(certPath, keyPath);
    }
    return certificate;
  }

  private String loadServerCert(Context context)
  {
    // getServerCert passes a null context, so a path read on that call is returned uncached and
    // is still resolved against the files directory later.
    if (cachedServerCert == null)
    {
      SharedPreferences sharedPreferences = SdkContextHolder.getInstance().getSharedPreferences();
      String serverCert = sharedPreferences.getString("server_cert", null);
      if (context == null) {
        return serverCert;
      }
      // A null stored path resolves to null, so nothing is cached and the next call reads
      // preferences again.
      cachedServerCert = resolveCertPath(context, serverCert);
    }
    return cachedServerCert;
  }

  /**
   * Falls back to the file of the same name in the app's files directory
   * when the stored path no longer exists.
   */
  private String resolveCertPath(Context context, String certPath)
  {
    if ((context == null) || (TextUtils.isEmpty(certPath))) {
      return certPath;
    }
    File file = new File(certPath);
    if (file.exists()) {
      return certPath;
    }
    // Only the file name is kept: a stored /old/dir/id.p12 that no longer exists becomes
    // filesDir/id.p12 if that file exists, otherwise the stored path is returned unchanged.
    file = new File(context.getFilesDir(), file.getName());
    if (file.exists()) {
      certPath = file.getAbsolutePath();
    }
    return certPath;
  }

  public ServerAddress createNetworkConfig()
  {
    ServerAddress serverAddress = new ServerAddress();
    String server = getHost().toLowerCase(Locale.ENGLISH);

    if ((!server.startsWith("http")) && (!server.startsWith("https"))) {
      server = "https://" + server;
    }
    try
    {
      URL url = new URL(server);
      serverAddress.setHost(url.getHost());
      serverAddress.setPort(url.getPort());
      serverAddress.setProtocol(url.getProtocol());
    }
    catch (MalformedURLException e)
    {
      // On a parse failure the scheme-prefixed string becomes the host as a whole, marked
      // unparsed, with https on port 443.
      serverAddress.setHost(server);
      serverAddress.setUnparsed(true);
      serverAddress.setPort(443);
      serverAddress.setProtocol("https");
    }
    return serverAddress;
  }

  public com.lanrilor.net.securechannel.SecureChannelConfig getOrCreateSecureChannel(Context context)
  {
    // Locking on the class serializes callers across all instances, so the preference reads and
    // writes below can't interleave.
    synchronized (SecureChannelConfig.class)
    {
      SharedPreferences sharedPreferences = SdkContextHolder.getInstance().getSharedPreferences();
      String host = sharedPreferences.getString("host", "");
      String cachedChannelURL = sharedPreferences.getString("secure_channel_url", "");
      String prevHostURL = sharedPreferences.getString("prevServerURL", "");
      com.lanrilor.net.securechannel.SecureChannelConfig secureChannelConfig = null;
      
      // A rebuild happens when no channel key id is stored, when the host differs (ignoring case)
      // from the one used in the last successful setup, or when no server certificate path is
      // stored.
      if ((TextUtils.isEmpty(cachedChannelURL)) || (!prevHostURL.equalsIgnoreCase(host)) || (TextUtils.isEmpty(getServerCert())))
      {
        AppLogger.debugWithTag(TAG, "secure channel new settings");
        AppLogger.debugWithTag(TAG, "SITHLogin: sdk configuration builds new secure channel setting");

        secureChannelConfig = createSecureChannel(context);
        // Nothing is saved when the new configuration is not configured, so the next call tries
        // the setup again.
        if (secureChannelConfig.isConfigured())
        {
          SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString("prevServerURL", host);
          editor.putString("secure_channel_url", secureChannelConfig.getKeyId());
          editor.putInt("security_level", SecurityLevel.toCode(secureChannelConfig.getSecurityLevel())).commit();
          AppLogger.debugWithTag(TAG, "secure channel url:" + sharedPreferences.getString("secure_channel_url", ""));
          // These paths feed loadClientIdentity and loadServerCert on later calls that take the
          // reuse branch.
          saveClientIdentity(secureChannelConfig.getCertificatePaths());
          saveServerCert(secureChannelConfig.getSigningCertPath());
          secureChannelConfig.setConfigTypeId("9");
        }
      }
      else
      {
        AppLogger.debugWithTag(TAG, "secure channel old settings");
        // The reuse branch makes no setup call; here the user agent defaults to an empty string,
        // while createSecureChannel falls back to Login.
        secureChannelConfig = new com.lanrilor.net.securechannel.SecureChannelConfig(
          getUserAgent(), 
          context.getPackageName(), 
          LanriLorDevice.getAwDeviceUid(context), 
          "", 
          "", 
          cachedChannelURL, 
          SecurityLevel.fromCode(sharedPreferences.getInt("security_level", 0)), 
          loadClientIdentity(context), loadServerCert(context));
      }
      return secureChannelConfig;
    }
  }
  
  public com.lanrilor.net.securechannel.SecureChannelConfig createSecureChannel(Context context)
  {
    SharedPreferences sharedPreferences = SdkContextHolder.getInstance().getSharedPreferences();
    ServerAddress networkConfig = createNetworkConfig();
    String userAgent = sharedPreferences.getString("userAgent", "Login");
    return ComplianceLogger.setupSecureChannel(
      userAgent, context.getPackageName(), 
      LanriLorDevice.getAwDeviceUid(context), networkConfig
      .getUrl(), context.getAssets(), context);
  }

  public void clearSecureChannelUrl()
  {
    SharedPreferences sharedPreferences = SdkContextHolder.getInstance().getSharedPreferences();
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // An empty key id makes the next getOrCreateSecureChannel call run a new setup.
    editor.putString("secure_channel_url", "");
    editor.putInt("security_level", SecurityLevel.toCode(SecurityLevel.UNKNOWN)).commit();
  }

  public String getServerCert()
  {
    return loadServerCert(null);
  }

  public String getHost()
  {
    SharedPreferences sharedPreferences = SdkContextHolder.getInstance().getSharedPreferences();
    return sharedPreferences.getString("host", "");
  }

  public String getUserAgent()
  {
    SharedPreferences sharedPreferences = SdkContextHolder.getInstance().getSharedPreferences();
    return sharedPreferences.getString("userAgent", "");
  }

  public void saveClientIdentity(NameValuePair certificate)
  {
    Preconditions.requireNonNull(certificate);
    Preconditions.requireNonNull(certificate.name);
    Preconditions.requireNonNull(certificate.value);

    SharedPreferences sharedPrefs = SdkContextHolder.getInstance().getSharedPreferences();
    SharedPreferences.Editor editor = sharedPrefs.edit();
    // The name is stored as the certificate path and the value as the key path, matching how
    // loadClientIdentity reads them back.
    editor.putString("identity_cert", certificate.name);
    editor.putString("identity_pk", certificate.value);
    editor.commit();
  }

  public void saveServerCert(String serverCert)
  {
    SharedPreferences sharedPrefs = SdkContextHolder.getInstance().getSharedPreferences();
    Preconditions.requireNonNull(serverCert);
    sharedPrefs.edit().putString("server_cert", serverCert).commit();
    // The cache gets the path as given, so later loadServerCert calls return it without resolving
    // it against the files directory.
    cachedServerCert = serverCert;
  }

}
