/*
 * Models one traffic rule: an action code from 0 to 5, a sequence number, destination domains, the
 * apps it applies to, and proxy host, port and SSL settings. Rules come from two JSON model types
 * through the convert overloads. They can also be filled in field by field, as the custom-settings
 * code does with addDomain, addPkgInfo and the setters. fillProxyDetails turns a proxy URL into
 * host and port for both convert paths. Rules cross process boundaries as Parcelables, each
 * UidInfo travelling through its own CREATOR. Equality, hashing and ordering all rest on compare,
 * which looks only at action, sequence number, domains, packages and allApps.
 */
package com.lanrilor.tunnel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanrilor.tunnel.model.json.Application;
import com.lanrilor.tunnel.model.json.Rule;
import com.lanrilor.tunnel.model.json.TrafficAction;
import com.lanrilor.tunnel.model.json.TrafficRulesList;
import com.lanrilor.tunnel.model.json.TrafficRulesResource;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.ProfileParserUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TrafficRuleInfo implements Parcelable, Comparator<TrafficRuleInfo>, Comparable<TrafficRuleInfo>
{
   /**
    * Rebuilds a rule through the Parcel constructor, which must read fields in the order
    * writeToParcel writes them.
    */
   public static final Creator<TrafficRuleInfo> CREATOR = new Creator<TrafficRuleInfo>()
   {
      @Override
      public TrafficRuleInfo createFromParcel(Parcel in)
      {
         return new TrafficRuleInfo(in);
      }

      @Override
      public TrafficRuleInfo[] newArray(int size)
      {
         return new TrafficRuleInfo[size];
      }
   };
   private int action;
   private int sequenceNumber;
   private List<String> domains;
   private List<UidInfo> packagesInfo;
   private String httpsProxyHost;
   private int httpsProxyPort;
   private boolean proxySSL;
   private boolean fullDevice;
   private boolean allApps;
   private boolean allTraffic;
   private boolean lockdownTrafficRule;
   private boolean customSettingsTrafficRule;

   /**
    * Defaults are action 0 (printed ACT_BLOCK), no domains or packages, an empty proxy host, port
    * 443 and proxySSL true. fullDevice, lockdownTrafficRule and customSettingsTrafficRule start
    * false as Java defaults.
    */
   public TrafficRuleInfo()
   {
      this.action = 0;
      this.sequenceNumber = 0;
      this.packagesInfo = new ArrayList<UidInfo>();
      this.domains = new ArrayList<String>();
      this.httpsProxyHost = "";
      this.httpsProxyPort = 443;
      this.proxySSL = true;
      this.allApps = false;
      this.allTraffic = false;
   }

   /**
    * Tunnel maps to 1, Bypass to 5, Proxy to 4, and every other constant to 0; a null action
    * throws NullPointerException from the switch.
    */
   public static int trafficActionToInt(TrafficAction action)
   {
      switch (action)
      {
         case Tunnel:
            return 1;
         case Bypass:
            return 5;
         case Proxy:
            return 4;
         default:
            return 0;
      }
   }

   /**
    * Matching is exact and case-sensitive, so "tunnel" in lower case maps to 0 rather than 1; a
    * null string throws NullPointerException.
    */
   public static int trafficActionStringToInt(String action)
   {
      switch (action)
      {
         case "TUNNEL":
            return 1;
         case "BYPASS":
            return 5;
         case "PROXY":
            return 4;
         default:
            return 0;
      }
   }

   /**
    * Integer.parseInt throws NumberFormatException on a non-numeric serialNumber, and nothing here
    * catches it.
    */
   public static TrafficRuleInfo convert(Rule r)
   {
      TrafficRuleInfo rule = new TrafficRuleInfo();
      rule.setSequenceNumber(Integer.parseInt(r.serialNumber));
      rule.setAction(TrafficRuleInfo.trafficActionStringToInt(r.action.type));
      for (String domain: r.destinations)
      {
         rule.addDomain(domain);
      }
      // When every destination is blank, addDomain kept none, and the parsed action and sequence
      // number are discarded in favour of a fresh default rule.
      if (rule.getDomainsInfo().isEmpty())
      {
         // A rule without domains is replaced by an empty default rule
         return new TrafficRuleInfo();
      }
      List<Application> appList = r.applications;
      // A null or empty application list means the rule applies to all apps. A "*" entry anywhere
      // in the list has the same effect, and other entries are still resolved.
      if (appList == null || appList.isEmpty())
      {
         rule.setAllApps(true);
      }
      if (appList != null)
      {
         for (Application app: appList)
         {
            if ("*".equalsIgnoreCase(app.bundleId))
            {
               rule.setAllApps(true);
            }
            else
            {
               // Packages that GeneralUtil.getUidInfo cannot resolve are dropped without a log
               // entry.
               UidInfo pkg = GeneralUtil.getUidInfo(app.bundleId);
               if (pkg != null)
               {
                  rule.addPkgInfo(pkg);
               }
            }
         }
      }
      // The proxy host is parsed whatever the action type is. On a malformed URL the error is
      // logged and the rule is still returned, keeping the empty default host and port 443.
      if (!TextUtils.isEmpty(r.action.host))
      {
         try
         {
            URL proxyUrl;
            if (r.action.host.contains("//"))
            {
               rule.setProxySSL(r.action.host.startsWith("http://") ? false : true);
               proxyUrl = new URL(r.action.host);
            }
            else
            {
               proxyUrl = new URL("https://" + r.action.host);
            }
            fillProxyDetails(rule, proxyUrl);
         } catch (MalformedURLException e)
         {
            VpnLogger.errorWithException("TrafficRule: Extracting proxy info error: " + e, e);
         }
      }
      return rule;
   }

   public static TrafficRuleInfo convert(TrafficRulesResource r, ProfileParserUtil.ProfileInformation profileInfo)
   {
      TrafficRuleInfo rule = new TrafficRuleInfo();
      rule.setSequenceNumber(r.SerialNumber);
      rule.setAction(TrafficRuleInfo.trafficActionToInt(r.TrafficAction));
      for (String domain: r.Destination)
      {
         rule.addDomain(domain);
      }
      if (rule.getDomainsInfo().isEmpty())
      {
         // A rule without domains is replaced by an empty default rule
         return new TrafficRuleInfo();
      }
      // Unlike the Rule overload, an empty Application list leaves allApps false here. With a null
      // profileInfo only "*" entries have any effect.
      for (String pkgName: r.Application)
      {
         if ("*".equalsIgnoreCase(pkgName))
         {
            rule.setAllApps(true);
         }
         else
         {
            if (profileInfo != null)
            {
               // Names are resolved through the supplied profile information rather than
               // GeneralUtil, and names it does not know are skipped.
               UidInfo pkgInfo = profileInfo.getUidInfo(pkgName);
               if (pkgInfo != null)
               {
                  rule.addPkgInfo(pkgInfo);
               }
            }
         }
      }
      if (!TextUtils.isEmpty(r.HttpsProxyServer))
      {
         try
         {
            URL proxyUrl;
            if (r.HttpsProxyServer.contains("//"))
            {
               rule.setProxySSL(r.HttpsProxyServer.startsWith("http://") ? false : true);
               proxyUrl = new URL(r.HttpsProxyServer);
            }
            else
            {
               proxyUrl = new URL("https://" + r.HttpsProxyServer);
            }
            fillProxyDetails(rule, proxyUrl);
         } catch (MalformedURLException e)
         {
            VpnLogger.errorWithException("TrafficRule: Extracting proxy info error: " + e, e);
         }
      }
      return rule;
   }

   /**
    * Returns null and logs the input when Gson reports a syntax error; Gson also yields null for
    * empty input, so callers must check for null either way.
    */
   public static TrafficRulesList createFromJson(String jsonString)
   {
      TrafficRulesList trafficRuleListJSON ;
      try
      {
         Gson gson = new Gson();
         trafficRuleListJSON = gson.fromJson(jsonString, TrafficRulesList.class);
      }catch (JsonSyntaxException e)
      {
         VpnLogger.errorWithException("TrafficRule: Failed to parse json - " + jsonString, e);
         return null;
      }
      return trafficRuleListJSON;
   }

   /**
    * Gives readable names for log output; values outside 0 to 5 give INVALID_ACTION_NUMBER rather
    * than an exception.
    */
   public static String getTrafficActionInString(int action)
   {
      switch (action)
      {
         case 0:
            return "ACT_BLOCK";
         case 1:
            return "ACT_TUNNEL";
         case 2:
            return "ACT_PROXY";
         case 3:
            return "ACT_SSL_PROXY";
         case 4:
            return "ACT_SSO_PROXY";
         case 5:
            return "ACT_BYPASS";
         default:
            return "INVALID_ACTION_NUMBER";
      }
   }

   public static void fillProxyDetails(TrafficRuleInfo rule, URL proxyUrl)
   {
      rule.setHttpsProxyHost(proxyUrl.getHost());
      if (!TextUtils.isEmpty(rule.getHttpsProxyHost()))
      {
         if (rule.getHttpsProxyHost().startsWith("www."))
         {
            rule.setHttpsProxyHost(rule.getHttpsProxyHost().substring(4));
         }
         rule.setHttpsProxyPort(proxyUrl.getPort());
         if (rule.getHttpsProxyPort() < 0)
         {
            rule.setHttpsProxyPort(443);
         }
      }

   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Field order here must match the Parcel constructor.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeInt(action);
      dest.writeInt(sequenceNumber);
      dest.writeStringList(domains);
      dest.writeTypedList(packagesInfo);
      dest.writeString(httpsProxyHost);
      dest.writeInt(httpsProxyPort);
      // Each boolean is written as one byte, 1 for true; the reader treats any other value as
      // false.
      dest.writeByte((byte) (allApps ? 1 : 0));
      dest.writeByte((byte) (allTraffic ? 1 : 0));
      dest.writeByte((byte) (proxySSL ? 1 : 0));
      dest.writeByte((byte) (fullDevice ? 1 : 0));
      dest.writeByte((byte) (lockdownTrafficRule ? 1 : 0));
      dest.writeByte((byte) (customSettingsTrafficRule ? 1 : 0));
   }

   /**
    * A null UidInfo fails the assertion instead of being skipped.
    */
   public void addPkgInfo(UidInfo uidInfo)
   {
      GeneralUtil.assertTrue(uidInfo != null);
      this.packagesInfo.add(uidInfo);
   }

   /**
    * Blank or whitespace-only domains are ignored silently. Stored entries are trimmed, duplicates
    * are kept, and a "*" entry sets allTraffic, which addDomain never clears again.
    */
   public void addDomain(String domain)
   {
      if (!domain.isEmpty() && !domain.trim().isEmpty())
      {
         GeneralUtil.assertTrue(GeneralUtil.isValidString(domain));
         String normalizedString = domain.trim();
         this.domains.add(normalizedString);
         if (!this.allTraffic && normalizedString.equalsIgnoreCase("*"))
         {
            this.allTraffic = true;
         }
      }
   }

   public int getAction()
   {
      return this.action;
   }

   public int getSequenceNumber()
   {
      return this.sequenceNumber;
   }

   /**
    * Returns the internal list itself, so changes made by the caller change this rule, its hash
    * and its ordering.
    */
   public List<String> getDomainsInfo()
   {
      return this.domains;
   }

   public String[] getDomainsInfoArray()
   {
      return this.domains.toArray(new String[this.domains.size()]);
   }

   public List<UidInfo> getPackagesInfo()
   {
      return this.packagesInfo;
   }

   public UidInfo[] getPackagesInfoArray()
   {
      return this.packagesInfo.toArray(new UidInfo[this.packagesInfo.size()]);
   }

   public String getHttpsProxyHost()
   {
      return this.httpsProxyHost;
   }

   public int getHttpsProxyPort()
   {
      return this.httpsProxyPort;
   }

   public boolean getIsFullDevice()
   {
      return this.fullDevice;
   }

   public boolean getIsAllApps()
   {
      return this.allApps;
   }

   public boolean getIsAllTraffic()
   {
      return this.allTraffic;
   }

   public void setSequenceNumber(int sno)
   {
      this.sequenceNumber = sno;
   }

   public void setPkgInfo(List<UidInfo> pkgInfoList)
   {
      this.packagesInfo = pkgInfoList;
   }

   public void setHttpsProxyHost(String httpsProxyHost)
   {
      this.httpsProxyHost = httpsProxyHost;
   }

   public void setHttpsProxyPort(int httpsProxyPort)
   {
      this.httpsProxyPort = httpsProxyPort;
   }

   public boolean isProxySSL()
   {
      return proxySSL;
   }

   public void setProxySSL(boolean proxySSL)
   {
      this.proxySSL = proxySSL;
   }

   public boolean getIsLockdownTrafficRule()
   {
      return this.lockdownTrafficRule;
   }

   public void setIsFullDevice(boolean isFullDevice)
   {
      fullDevice = isFullDevice;
   }

   public void setIsLockdownTrafficRule(boolean isLockdownTrafficRule)
   {
      lockdownTrafficRule = isLockdownTrafficRule;
   }

   public void setIsCustomSettingsTrafficRule(boolean isCustomSettingsTrafficRule)
   {
      customSettingsTrafficRule = isCustomSettingsTrafficRule;
   }

   public boolean isCustomSettingsTrafficRule()
   {
      return customSettingsTrafficRule;
   }

   /**
    * Only codes 0 to 5 pass the assertion, the range getTrafficActionInString can name.
    */
   public void setAction(int action)
   {
      GeneralUtil.assertTrue(action > -1 && action < 6);
      this.action = action;
   }

   public void setAllApps(boolean allApps)
   {
      this.allApps = allApps;
   }

   public void setAllTraffic(boolean allTraffic)
   {
      this.allTraffic = allTraffic;
   }

   /**
    * Subclasses of TrafficRuleInfo can compare equal. Proxy host, port, SSL, allTraffic and the
    * full-device, lockdown and custom-settings flags do not take part in equality.
    */
   @Override
   public boolean equals(Object o)
   {
      if (o == null)
         return false;
      if (!TrafficRuleInfo.class.isAssignableFrom(o.getClass()))
      {
         return false;
      }
      final TrafficRuleInfo other = (TrafficRuleInfo) o;
      return compareTo(other) == 0;
   }

   /**
    * Uses the fields compare uses; the constants 503/509 separate the true and false cases.
    */
   @Override
   public int hashCode()
   {
      int hash = 31 + this.action;
      hash = 31 * hash + this.sequenceNumber;
      if (this.domains != null)
      {
         for (String domain: this.domains)
         {
            hash = 31 * hash + (domain == null ? 0 : domain.hashCode());
         }
      }
      if (this.packagesInfo != null)
      {
         for (UidInfo uidInfo: this.packagesInfo)
         {
            hash = 31 * hash + (uidInfo == null ? 0 : uidInfo.hashCode());
         }
      }
      hash = 31 * hash + (this.allApps ? 503 : 509);
      return hash;
   }

   @Override
   public String toString()
   {
      StringBuilder trafficRuleInfoToStirng = new StringBuilder();
      // Object.toString uses the overridden hashCode, so two equal rules print the same identity
      // suffix.
      trafficRuleInfoToStirng.append("\nTR: " + super.toString());
      trafficRuleInfoToStirng.append("\nTR: Action: ");
      trafficRuleInfoToStirng.append(TrafficRuleInfo.getTrafficActionInString(this.action));
      trafficRuleInfoToStirng.append("\nTR: Sequence Number: ");
      trafficRuleInfoToStirng.append(this.sequenceNumber);
      trafficRuleInfoToStirng.append("\nTR: Packages Info: ");
      if (this.packagesInfo != null)
      {
         for (UidInfo uidInfo: this.packagesInfo)
         {
            trafficRuleInfoToStirng.append(uidInfo);
            trafficRuleInfoToStirng.append("; ");
         }
      }
      trafficRuleInfoToStirng.append("\nTR: Domains Info: ");
      if (this.domains != null)
      {
         for (String domain: this.domains)
         {
            trafficRuleInfoToStirng.append(domain);
            trafficRuleInfoToStirng.append("; ");
         }
      }
      trafficRuleInfoToStirng.append("\nTR: HTTPS Proxy Host: ");
      trafficRuleInfoToStirng.append(this.httpsProxyHost);
      trafficRuleInfoToStirng.append("\nTR: HTTPS Proxy Port: ");
      trafficRuleInfoToStirng.append(this.httpsProxyPort);
      trafficRuleInfoToStirng.append("\nTR: Is Proxy SSL: ");
      trafficRuleInfoToStirng.append(this.proxySSL);
      trafficRuleInfoToStirng.append("\nTR: Is All Apps: ");
      trafficRuleInfoToStirng.append(this.allApps);
      trafficRuleInfoToStirng.append("\nTR: Is All Traffic: ");
      trafficRuleInfoToStirng.append(this.allTraffic);
      trafficRuleInfoToStirng.append("\nTR: Is Lockdown Traffic Rule: ");
      trafficRuleInfoToStirng.append(this.lockdownTrafficRule);

      trafficRuleInfoToStirng.append("\nTR: Is Custom Settings Traffic Rule: ");
      trafficRuleInfoToStirng.append(this.customSettingsTrafficRule);
      return trafficRuleInfoToStirng.toString();
   }

   /**
    * Orders by action first, then sequence number, domains, packages, and finally allApps, where
    * true sorts first. For example, action 1 against action 5 gives -4, normalised to -1, so
    * tunnel rules sort before bypass rules. Every result is reduced to -1, 0 or 1.
    */
   @Override
   public int compare(TrafficRuleInfo tr1, TrafficRuleInfo tr2)
   {
      int result = tr1.action - tr2.action;
      if (result == 0)
      {
         result = tr1.sequenceNumber - tr2.sequenceNumber;
      }
      if (result == 0)
      {
         result = GeneralUtil.compareLists(tr1.domains, tr2.domains);
      }
      if (result == 0)
      {
         result = GeneralUtil.compareLists(tr1.packagesInfo, tr2.packagesInfo);
      }
      if (result == 0)
      {
         result = (tr1.allApps != tr2.allApps) ? ((tr1.allApps) ? -1 : 1) : 0;
      }
      return ((result == 0) ? 0 : ((result < 0) ? -1 : 1));
   }

   @Override
   public int compareTo(TrafficRuleInfo trInfo)
   {
      return this.compare(this, trInfo);
   }

   /**
    * Must read in the same order writeToParcel writes.
    */
   public TrafficRuleInfo(Parcel in)
   {
      action = in.readInt();
      sequenceNumber = in.readInt();
      domains = in.createStringArrayList();
      // readTypedList fills an existing list, so one is created first; the field has no
      // initializer and is still null at this point.
      if (packagesInfo == null)
      {
         packagesInfo = new ArrayList<>();
      }
      in.readTypedList(packagesInfo, UidInfo.CREATOR);
      httpsProxyHost = in.readString();
      httpsProxyPort = in.readInt();
      allApps = in.readByte() == 1;
      allTraffic = in.readByte() == 1;
      proxySSL = in.readByte() == 1;
      fullDevice = in.readByte() == 1;
      lockdownTrafficRule = in.readByte() == 1;
      customSettingsTrafficRule = in.readByte() == 1;
   }
}
