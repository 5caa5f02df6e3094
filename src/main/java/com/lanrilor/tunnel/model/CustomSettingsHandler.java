/*
 * Turns the managed-configuration entry "CustomSettings", a JSON string supplied through Android
 * app restrictions, into traffic rules for the tunnel. The static change handler compares an
 * incoming restriction bundle with the copy kept in PreferenceStore. It stores the new value and
 * starts the profile service with a PROFILE_UPDATE intent so the profile can be rebuilt.
 * getCustomTrafficRules reads the same entry straight from RestrictionsManager and refreshes the
 * stored copy. It then builds up to two TrafficRuleInfo entries: one for the listed domains and a
 * catch-all default for the listed packages. Both paths share the stored preference, which is what
 * lets the handler notice deletions and edits.
 */
package com.lanrilor.tunnel.model;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrilor.tunnel.LanriLorSDKIntentService;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomSettingsHandler
{

   /**
    * Obtained once in the constructor; getCustomTrafficRules reads the current restrictions from
    * it on every call.
    */
   private RestrictionsManager restrictionsManager;

   public CustomSettingsHandler(Context... contexts)
   {
        // With no argument the application context from BaseSdkApplication is used; when several
        // contexts are passed only the first one is looked at.
        Context context = contexts.length > 0 ? contexts[0] : BaseSdkApplication.getAppContext();
        restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
    }

    /**
     * A null bundle is ignored. The stored preference is the baseline, so the same bundle
     * delivered twice triggers no second update.
     */
    public static void handleCustomSettingsChange(Bundle restrictionBundle)
    {
        if (restrictionBundle != null)
        {
            final String previousValue = PreferenceStore.getInstance().getString("CustomSettings");
            // A value of any non-String type is treated like an absent key, which counts as a
            // deletion when something was stored before.
            final String customSettings = restrictionBundle.containsKey("CustomSettings") && restrictionBundle.get("CustomSettings") instanceof String ? restrictionBundle.get("CustomSettings").toString() : null;
            // Deletion path: the stored copy is removed and a plain PROFILE_UPDATE is sent. The
            // change check below then also finds null different from the old value, so putString
            // receives null and a second intent goes out with packageAdded true and a null
            // packageName.
            if (customSettings == null && previousValue != null)
            {
                VpnLogger.debug("Custom Settings Deleted");
                PreferenceStore.getInstance().remove("CustomSettings");
                Intent profilePackageAddedIntent = new Intent("com.lanrilor.tunnel.PROFILE_UPDATE");
                LanriLorSDKIntentService.startProfileService(profilePackageAddedIntent);
            }

            String packageIds = null;
            if (customSettings != null)
            {
                try
                {
                    // The raw PackageID string, possibly comma-separated, is forwarded as is. A
                    // parse error or a missing PackageID key leaves packageIds null, but the
                    // change is still stored and announced below.
                    packageIds = (new JSONObject(customSettings)).getString("PackageID");
                } catch (JSONException e)
                {
                    VpnLogger.error("Got a JSON exception when receiving custom settings update");
                }
            }

            // TextUtils.equals treats two nulls as equal, so nothing happens when the entry is
            // absent and nothing was stored.
            if (!TextUtils.equals(customSettings, previousValue))
            {
                PreferenceStore.getInstance().putString("CustomSettings", customSettings);
                Intent profilePackageAddedIntent = new Intent("com.lanrilor.tunnel.PROFILE_UPDATE");
                profilePackageAddedIntent.putExtra("packageAdded", true);
                profilePackageAddedIntent.putExtra("packageName", packageIds);
                LanriLorSDKIntentService.startProfileService(profilePackageAddedIntent);
            }
        }

    }

   /**
    * Returns null when the app is neither profile nor device owner, when no String CustomSettings
    * entry exists, or when PackageID is missing. It also returns null when a proxy action lacks
    * usable proxy details, or after a JSON or null-pointer failure. Otherwise the map is keyed
    * CustomSettings0, CustomSettings1 in insertion order. It can be empty when neither Domains nor
    * DefaultActionForSettings is present.
    */
   public LinkedHashMap<String, TrafficRuleInfo> getCustomTrafficRules()
   {
      LinkedHashMap<String, TrafficRuleInfo> trLinkedHashMap = new LinkedHashMap<>();
      if (Application.isProfileOrDeviceOwner())
      {
         try
         {
            Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
            if (appRestrictions != null && appRestrictions.containsKey("CustomSettings"))
            {
               Object customSettings = appRestrictions.get("CustomSettings");
               if (customSettings instanceof String)
               {
                  // Index used to build the map keys; it only reaches 1 when a domain rule was
                  // added before the default rule.
                  int order = 0;
                  JSONObject customSettingsJson = new JSONObject(customSettings.toString());
                  // The raw string is stored before any validation, so even settings rejected
                  // below become the baseline that handleCustomSettingsChange compares against.
                  PreferenceStore.getInstance().putString("CustomSettings", customSettings.toString());
                  if (!customSettingsJson.has("PackageID"))
                  {
                     VpnLogger.error("CustomSettings: Package ID is mandatory, ignoring custom settings");
                     return null;
                  }
                  // Entries are not trimmed here. Each one is resolved through
                  // GeneralUtil.getUidInfo and silently skipped when the lookup returns null.
                  String[] packageIds = customSettingsJson.getString("PackageID").split(",");
                  if (customSettingsJson.has("Domains"))
                  {
                     TrafficRuleInfo trObj = new TrafficRuleInfo();
                     // Cleared up front so every non-proxy action ends with proxySSL false; the
                     // proxy branch sets it again from the scheme.
                     trObj.setProxySSL(false);
                     // addDomain trims each entry and drops blank ones, so "a, ,b" yields the two
                     // domains a and b.
                     String[] domains = customSettingsJson.getString("Domains").split(",");
                     for (String pkgId : packageIds)
                     {
                        UidInfo uidInfo = GeneralUtil.getUidInfo(pkgId);
                        if (uidInfo != null)
                        {
                           trObj.addPkgInfo(uidInfo);
                        }
                     }
                     // Action names match case-insensitively and map to the codes
                     // getTrafficActionInString prints: bypass 5, tunnel 1, block 0, and proxy 2
                     // or 4.
                     if (customSettingsJson.has("Action"))
                     {
                        String action = customSettingsJson.getString("Action");
                        if (action.equalsIgnoreCase("bypass"))
                        {
                           trObj.setAction(5);
                        } else if (action.equalsIgnoreCase("tunnel"))
                        {
                           trObj.setAction(1);
                        } else if (action.equalsIgnoreCase("block"))
                        {
                           trObj.setAction(0);
                        } else if (action.equalsIgnoreCase("proxy"))
                        {
                           if (!customSettingsJson.has("Proxy"))
                           {
                              VpnLogger.error("CustomSettings: Proxy action provided but Proxy details missing. Ignore the custom settings");
                              return null;
                           }
                           String proxyServer = customSettingsJson.getString("Proxy");
                           if (proxyServer.startsWith("http://"))
                           {
                              trObj.setAction(2);
                           } else
                           {
                              trObj.setAction(4);
                           }

                           try
                           {
                              URL proxyUrl;
                              // A value without a scheme is read as https: "proxyhost:8080"
                              // becomes host proxyhost, port 8080, proxySSL true.
                              if (proxyServer.contains("//"))
                              {
                                 trObj.setProxySSL(!proxyServer.startsWith("http://"));
                                 proxyUrl = new URL(proxyServer);
                              } else
                              {
                                 proxyUrl = new URL("https://" + proxyServer);
                                 trObj.setProxySSL(true);
                              }
                              if (!TextUtils.isEmpty(proxyUrl.getHost()))
                              {
                                 if (proxyUrl.getHost().startsWith("www."))
                                 {
                                    trObj.setHttpsProxyHost(proxyUrl.getHost().substring(4));
                                 } else
                                 {
                                    trObj.setHttpsProxyHost(proxyUrl.getHost());
                                 }
                              }
                              if (proxyUrl.getPort() < 0)
                              {
                                 trObj.setHttpsProxyPort(443);
                              } else
                              {
                                 trObj.setHttpsProxyPort(proxyUrl.getPort());
                              }

                           } catch (MalformedURLException e)
                           {
                              VpnLogger.error("CustomSettings: Extracting proxy info error, Ignore the custom settings");
                              return null;
                           }

                        } else
                        {
                           // An unrecognised Action value falls back to bypass (5), whereas a
                           // missing Action key falls back to tunnel (1) below.
                           VpnLogger.error("CustomSettings: missing action for domains, setting default action to bypass");
                           trObj.setAction(5);
                        }
                     } else
                     {
                        VpnLogger.debug("CustomSettings: Action key missing, setting default as Tunnel for backward compatibility");
                        trObj.setAction(1);
                     }
                     for (String domain : domains)
                     {
                        trObj.addDomain(domain);
                        VpnLogger.debug("CustomSettings: getTrafficRules: adding Domain: " + domain);
                     }
                     trLinkedHashMap.put("CustomSettings" + order, trObj);
                     VpnLogger.info("CustomSettings: order(" + order + ")" + trObj.toString());
                     order += 1;
                  }

                  // The default rule covers the same packages with the domain "*", which also sets
                  // its allTraffic flag inside addDomain. It takes key CustomSettings1 after a
                  // domain rule, or CustomSettings0 when Domains was absent.
                  if (customSettingsJson.has("DefaultActionForSettings"))
                  {
                     TrafficRuleInfo trDefaultforCustomSettings = new TrafficRuleInfo();
                     for (String pkgId : packageIds)
                     {
                        UidInfo uidInfo = GeneralUtil.getUidInfo(pkgId);
                        if (uidInfo != null)
                        {
                           trDefaultforCustomSettings.addPkgInfo(uidInfo);
                        }
                     }
                     trDefaultforCustomSettings.addDomain("*");
                     // Only bypass, tunnel and block are accepted here; proxy or any other value
                     // is logged and becomes bypass (5).
                     String action = customSettingsJson.getString("DefaultActionForSettings");
                     if (action.equalsIgnoreCase("bypass"))
                     {
                        trDefaultforCustomSettings.setAction(5);
                     } else if (action.equalsIgnoreCase("tunnel"))
                     {
                        trDefaultforCustomSettings.setAction(1);
                     } else if (action.equalsIgnoreCase("block"))
                     {
                        trDefaultforCustomSettings.setAction(0);
                     } else
                     {
                        VpnLogger.error("CustomSettings: missing default action, setting default action to bypass");
                        trDefaultforCustomSettings.setAction(5);
                     }
                     trDefaultforCustomSettings.setProxySSL(false);
                     trLinkedHashMap.put("CustomSettings" + order, trDefaultforCustomSettings);
                     VpnLogger.info("CustomSettings: order(" + order + ")" + trDefaultforCustomSettings.toString());
                  }
                  return trLinkedHashMap;
               } else
               {
                  VpnLogger.error("Custom Settings not a string value, ignoring");
                  return null;
               }
            }
         } catch (NullPointerException | JSONException e)
         {
            // After logging, control falls through to the final return null.
            VpnLogger.error("CustomSettings: Got an exception" + e);
         }
      }
      return null;
   }

}
