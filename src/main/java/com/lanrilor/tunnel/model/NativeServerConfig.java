/*
 * Holds one tunnel profile's settings and moves them between processes as a Parcel. An instance
 * starts from the all-defaults constructor, the field-list constructor or a Parcel, and setters
 * then adjust it; most setters skip null or non-positive input and keep the old value.
 * writeToParcel and readFromParcel must handle the same fields in the same order and with the same
 * types. compare, which equals and compareTo also use, ranks configs field by field, and
 * compareConfigValues ranks them on a smaller set of fields. addLockdownTrafficRules builds or
 * refreshes a traffic rule for launcher apps that are not allowlisted, and two methods turn the
 * settings into log text.
 */
package com.lanrilor.tunnel.model;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Class to provide get and set functionality
 * for the configuration parameters of a tunnel
 *
 */
public class NativeServerConfig implements Parcelable, Comparator<NativeServerConfig>,Comparable<NativeServerConfig> {
	/**
	 * Set to "" by the no-argument constructor, by setProfileUuid, or from a Parcel; the
	 * field-list constructor leaves it null.
	 */
	private String profileUid;
    private String vpnName;
    private String serverAddress;
    private int serverPort;
    /**
     * setServerConnectionType(ConnectionType) stores 0 for TCP and 1 for anything else.
     */
    private int serverConnectionType;
    private String logLocation;
    /**
     * Defaults to 4 when debug logging is on and 3 otherwise; setLogLevel ignores values of 0 or
     * less.
     */
    private int logLevel;
    /**
     * Taken from Build.VERSION.SDK_INT by both constructors, not passed in, and carried through
     * the Parcel unchanged.
     */
    private int osVersion;
    private String clientCert;
    private String clientCertPwd;
    private String clientCertThumbprint;
    private String serverRoot;
    private String serverCertThumbprint; 
    /**
     * addToServerRootList keeps this free of invalid strings and duplicates; getServerRootList
     * falls back to serverRoot when the list is empty.
     */
    private List<String> serverRootList;
     
    private String deviceUdid;
    
    private String clientCertUid;
    private String serverCertUid;
    /**
     * Unlike serverRootList, addToServerCertUIDList does not remove duplicates here.
     */
    private List<String> serverCertListUid;
    private boolean enableOnDemand;
    /**
     * Both constructors make this non-null; addLockdownTrafficRules leaves packages named here out
     * of the lockdown rule.
     */
    private List<String> allowlistedPackagesList;
    private String deviceName;
    private String deviceAddress;
    private boolean enableNat;
    
    /**
     * Set to 1 by the no-argument constructor and to 0 by the field-list constructor.
     */
    private int defaultTrafficAction;
    /**
     * Entries carry their own sequence numbers, and addLockdownTrafficRules renumbers them when it
     * inserts a lockdown rule.
     */
    private List<TrafficRuleInfo> trafficRules;
    
    private String locationIsocode;
    private boolean isInKnox;
    private boolean enableAlwaysOnVpn;

	private boolean lockdown;

    private boolean isTrustedNetwork;
    
    private boolean isFullDevice;

    private String tunnelConfigSyncUrl;
    private String tunnelConfigSyncInterval;

    private String dtrVersionInProfile;

    /**
     * Finds every launcher activity, drops packages that have invalid names or are allowlisted,
     * and collects UidInfo for the rest. If a rule is already flagged as lockdown, only its
     * package list is replaced. Otherwise a new rule is made with action 5, sequence 1 and domain
     * "*", and it gets those packages. Returns false when no launcher apps are found or none are
     * left after filtering, and true in every other case. A package with several launcher
     * activities yields one entry per activity.
     */
    public boolean addLockdownTrafficRules(final PackageManager packageManager){
		Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Flags 0 returns each activity that matches ACTION_MAIN with CATEGORY_LAUNCHER.
		List<ResolveInfo> possibleContainerApps = packageManager.queryIntentActivities(launchIntent, 0);
		if (possibleContainerApps.isEmpty()) {
			VpnLogger.error("GeneralUtil: Could not fetch container apps information");
			return false;
		}
		List<UidInfo> traffic_less_apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : possibleContainerApps) {
            String packageName = resolveInfo.activityInfo.packageName;
			// Skips entries whose package name is not a valid string before the allowlist lookup,
			// which compares exact strings.
			if (!GeneralUtil.isValidString(packageName)) continue;
            if (allowlistedPackagesList.contains(packageName)) continue;
			// A package with no UidInfo is logged and left out, so it does not reach the rule.
			UidInfo uid_info = GeneralUtil.getUidInfo(packageName);
			if (uid_info != null) {
				traffic_less_apps.add(uid_info);
			} else {
				VpnLogger.warn("GeneralUtil: Container app UID is null for: " + packageName);
			}
        }
		// Empty after filtering: every launcher app was allowlisted or had no UidInfo, so the
		// rules are left untouched.
		if (traffic_less_apps.isEmpty()) {
			VpnLogger.info("GeneralUtil: All container apps have already been allowlisted. Not adding a bypass rule");
			return false;
		}
		// Only the first rule flagged as lockdown is updated; the loop breaks, so any later
		// lockdown rules keep their old package list.
		boolean containsLRule = false;
		for (TrafficRuleInfo trafficRuleInfo : trafficRules) {
			if (!trafficRuleInfo.getIsLockdownTrafficRule()) continue;
			trafficRuleInfo.setPkgInfo(traffic_less_apps);
			containsLRule = true;
			break;
		}
		// No lockdown rule exists yet, so a new one is built and placed first by sequence number.
		if(!containsLRule) {
			TrafficRuleInfo trafficRuleInfo = new TrafficRuleInfo();
			trafficRuleInfo.setAction(5);
			trafficRuleInfo.setSequenceNumber(1);
			trafficRuleInfo.addDomain("*");
			trafficRuleInfo.setIsLockdownTrafficRule(true);
			trafficRuleInfo.setPkgInfo(traffic_less_apps);
			// Existing rules move down one place behind the lockdown rule
			for (TrafficRuleInfo rule : trafficRules) {
				rule.setSequenceNumber(rule.getSequenceNumber() + 1);
			}
			// The new rule is appended after the renumbering loop, so it keeps sequence 1. For
			// example, rules numbered 1 and 2 become 2 and 3, and the appended rule is 1, even
			// though it sits last in the list.
			trafficRules.add(trafficRuleInfo);
		}
		return true;
    }

    public boolean getIsFullDevice() { return this.isFullDevice; }
    
    /**
     * ConnectionType is not stored as an enum; setServerConnectionType(ConnectionType) turns it
     * into the int field.
     */
    public enum ConnectionType {
		TCP, UDP 
	}
     
    /**
     * Android uses this to rebuild instances from a Parcel; each instance comes from the Parcel
     * constructor, which calls readFromParcel.
     */
    public static final Parcelable.Creator<NativeServerConfig> CREATOR = new Parcelable.Creator<NativeServerConfig>() {

        public NativeServerConfig createFromParcel(Parcel in) {
            return new NativeServerConfig(in);
        }

        public NativeServerConfig[] newArray(int size) {
            return new NativeServerConfig[size];
        }
    };
    
    /**
     * Stores the given list references as they are, without copying, except that a null allowlist
     * becomes a new empty list. trafficRules starts empty and defaultTrafficAction is 0. Fields
     * that are not parameters keep Java defaults: profileUid, clientCertUid, serverCertUid,
     * serverCertListUid and locationIsocode stay null, and enableOnDemand, enableNat and isInKnox
     * stay false.
     */
    public NativeServerConfig(String vpnName, String serverAddress,
            String logLocation, String clientCert, String clientCertPwd,
            String clientCertThumbprint, String serverRoot, String serverCertThumbprint, List<String> serverRootList,
            String deviceUdid, int logLevel, int serverPort, int serverConnectionType,List<String> allowlistedPackagesList,
            String deviceName, String deviceAddress,boolean enableAlwaysOnVpn,boolean lockdown, boolean isTrustedNetwork,
            boolean enableFulldevice, String tunnelConfigSyncUrl, String tunnelConfigSyncInterval, String DTR_version_in_profile) 
        {
        this.vpnName = vpnName;
        this.serverAddress = serverAddress;
        this.logLocation = logLocation;
        this.clientCert = clientCert;
        this.clientCertPwd = clientCertPwd;
        this.clientCertThumbprint = clientCertThumbprint;
        this.serverRoot = serverRoot;
        this.serverCertThumbprint = serverCertThumbprint;
        this.serverRootList = serverRootList;
        this.deviceUdid = deviceUdid;
        this.logLevel = logLevel;
        // The OS version comes from the running device, not from the caller.
        this.osVersion = Build.VERSION.SDK_INT;
        this.serverPort = serverPort;
        this.serverConnectionType = serverConnectionType;
        if(allowlistedPackagesList != null)
        {
        	this.allowlistedPackagesList = allowlistedPackagesList;
        }
        else
        {
        	this.allowlistedPackagesList = new ArrayList<String>();
        }
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.defaultTrafficAction = 0;
        this.trafficRules = new ArrayList<>();
        this.enableAlwaysOnVpn = enableAlwaysOnVpn;
        this.lockdown = lockdown;
        this.isTrustedNetwork = isTrustedNetwork;
        this.isFullDevice = enableFulldevice;
        this.tunnelConfigSyncUrl = tunnelConfigSyncUrl;
        this.tunnelConfigSyncInterval = tunnelConfigSyncInterval;
        this.dtrVersionInProfile = DTR_version_in_profile;
    }
    
    /**
     * Gives every string field a non-null value and every list an empty instance, since compare
     * and compareConfigValues call methods on each field without null checks.
     */
    public NativeServerConfig() 
    {
        this.profileUid = "";
    	this.vpnName = "";
        this.serverAddress = "";
        this.serverPort = 0;
        this.serverConnectionType = 0;
        
        // The default log file path sits under the external storage root.
        this.logLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lanrilor/vpnd/vpn.log";
        // The log level follows the logger's debug switch when the object is built; later changes
        // to that switch do not update it.
        if(VpnLogger.isDebugEnabled())
        	this.logLevel = 4;
        else
        	this.logLevel = 3;
        this.osVersion = Build.VERSION.SDK_INT;
        this.clientCert = "";
        this.clientCertPwd = "";
        this.clientCertThumbprint = "";
        this.serverRoot = "";
        this.serverCertThumbprint = "";
        this.serverRootList = new ArrayList<String>();
        this.deviceUdid = "";
        this.clientCertUid = "";
        this.serverCertUid = "";
        this.serverCertListUid = new ArrayList<String>();
        // On-demand and NAT start enabled here, whereas the field-list constructor leaves both
        // false.
        this.enableOnDemand = true;
        this.allowlistedPackagesList = new ArrayList<String>();
        this.deviceName = "";
        this.deviceAddress = "";
        this.enableNat = true;
        
        // Differs from the field-list constructor, which sets 0.
        this.defaultTrafficAction = 1;
        this.trafficRules = new ArrayList<>();
        this.locationIsocode = "";
        this.isInKnox = false;
        this.enableAlwaysOnVpn = false;
        this.lockdown = false;
        this.isTrustedNetwork = false;
        this.isFullDevice = false;
        this.tunnelConfigSyncUrl = "";
        this.tunnelConfigSyncInterval = "";
        this.dtrVersionInProfile = "";
    }

    /**
     * trafficRules is still null when readFromParcel runs, so that method creates the list before
     * it fills it.
     */
    public NativeServerConfig(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * Orders false before true: compareBool(true, false) returns 1, compareBool(false, true)
     * returns -1, and equal values return 0.
     */
    private int compareBool(boolean b0, boolean b1) {	
		if(b0 == b1)
			return 0;
		else if(b0)
			return 1;
		else 
			return -1;	
	}
    
    /**
     * 0 declares that the parcel content holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

	/**
	 * Two configs are equal exactly when compare returns 0. That means string fields match
	 * ignoring case, and the DTR version counts only when both sides have a valid one.
	 */
	@Override
	public boolean equals(Object object) {
		if(object == this)
			return true;
		if(!(object instanceof NativeServerConfig))
			return false;
		NativeServerConfig config = (NativeServerConfig) object;
		return (compareTo(config) == 0);
	}

    /**
     * Builds the usual 31-multiplier hash: starting from 1, each field in turn gives result = 31 *
     * result + fieldHash. Null strings add 0, so with profileUid null the first step gives 31 * 1
     * + 0 = 31. List elements are folded in one by one, in order, and each boolean adds one of two
     * fixed constants so that true and false change the hash differently.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((profileUid == null) ? 0 : profileUid.hashCode());
        result = prime * result + ((vpnName == null) ? 0 : vpnName.hashCode());
        result = prime * result + ((serverAddress == null) ? 0 : serverAddress.hashCode());
        result = prime * result + serverPort;
        result = prime * result + serverConnectionType;
        result = prime * result + ((logLocation == null) ? 0 : logLocation.hashCode());
        result = prime * result + logLevel;
        result = prime * result + osVersion;
        result = prime * result + ((clientCert == null) ? 0 : clientCert.hashCode());
        result = prime * result + ((clientCertPwd == null) ? 0 : clientCertPwd.hashCode());
        result = prime * result + ((clientCertThumbprint == null) ? 0 : clientCertThumbprint.hashCode());
        result = prime * result + ((serverRoot == null) ? 0 : serverRoot.hashCode());
        result = prime * result + ((serverCertThumbprint == null) ? 0 : serverCertThumbprint.hashCode());
        // serverRootList and serverCertListUid are iterated without a null check, so both must be
        // non-null here.
        for (String str : serverRootList) {
            result = prime * result + ((str == null) ? 0 : str.hashCode());
        }
        result = prime * result + ((deviceUdid == null) ? 0 : deviceUdid.hashCode());
        result = prime * result + ((clientCertUid == null) ? 0 : clientCertUid.hashCode());
        result = prime * result + ((serverCertUid == null) ? 0 : serverCertUid.hashCode());
        for (String str : serverCertListUid) {
            result = prime * result + ((str == null) ? 0 : str.hashCode());
        }
        result = prime * result + (enableOnDemand ? 1231 : 1237);
        result = prime * result + ((deviceName == null) ? 0 : deviceName.hashCode());
        result = prime * result + ((deviceAddress == null) ? 0 : deviceAddress.hashCode());
        result = prime * result + (enableNat ? 503 : 509);
        result = prime * result + ((locationIsocode == null) ? 0 : locationIsocode.hashCode());
        // These two lists are checked for null first, so a null list simply adds nothing.
        if (allowlistedPackagesList != null) {
            for (String str : allowlistedPackagesList) {
                result = prime * result + ((str == null) ? 0 : str.hashCode());
            }
        }
        result = prime * result + defaultTrafficAction;
        if (trafficRules != null) {
            for (TrafficRuleInfo info : trafficRules) {
                result = prime * result + ((info == null) ? 0 : info.hashCode());
            }
        }
        result = prime * result + (isInKnox ? 907 : 911);
        result = prime * result + (enableAlwaysOnVpn ? 1061 : 1063);
        result = prime * result + (lockdown ? 1171 : 1181);
        result = prime * result + (isTrustedNetwork ? 881 : 883);
        result = prime * result + (isFullDevice ? 3 : 5);
        result = prime * result + ((tunnelConfigSyncUrl == null) ? 0 : tunnelConfigSyncUrl.hashCode());
        result = prime * result + ((tunnelConfigSyncInterval == null) ? 0 : tunnelConfigSyncInterval.hashCode());
        result = prime * result + ((dtrVersionInProfile == null) ? 0 : dtrVersionInProfile.hashCode());
        return result;
    }
     
    /**
     * Returns a new array of the list entries. When the list is empty, it returns a one-element
     * array holding serverRoot, so callers always get at least one entry. For example, an empty
     * list with serverRoot "" gives [""].
     */
    public String[] getServerRootList()
    {
    	String[] serverRootListStr;
    	
    	if(this.serverRootList.size() > 0)
    	{
    		serverRootListStr = this.serverRootList.toArray(new String[this.serverRootList.size()]);
    	}
    	else
    	{
    		serverRootListStr = new String[1];
    		serverRootListStr[0] = this.getServerRoot();
    	}
    	
    	return serverRootListStr;
    }
    
    public int getServerRootListSize()
    {
    	return this.serverRootList.size();
    }
    
    /**
     * index must be in the range 0 to size-1, or List.get throws IndexOutOfBoundsException;
     * getServerRootListSize gives the bound.
     */
    public String getServerRootAt(int index)
    {
    	return this.serverRootList.get(index);
    }
    
    /**
     * Returns the internal list itself, so changes a caller makes to it change this config.
     */
    public List<String> getServerCertListUID() {
    	return serverCertListUid;
    }
  
    public List<String> getAllowlistedPackagesList() {
    	return this.allowlistedPackagesList;
    }
    
    /**
     * Gives the flag as 1 or 0 instead of a boolean; getIsTrustedNetwork, getEnableOnDemand and
     * getEnableNAT follow the same pattern.
     */
    public int getIsInKnox() {
      return isInKnox ? 1 : 0;
    }

    public int getIsTrustedNetwork() {
        return isTrustedNetwork ? 1 : 0;
    }
    
    public String getDeviceAddress() {
    	return deviceAddress;
    }
    
    public String getDeviceName() {
    	return deviceName;
    }
    
    public String getLocationIsocode() {
    	return locationIsocode;
    }
  
    /**
     * Returns a new array snapshot, while getTrafficRules returns the live list.
     */
    public TrafficRuleInfo[] getTrafficRulesArray(){
    	return trafficRules.toArray(new TrafficRuleInfo[trafficRules.size()]);
    }
    
    public List<TrafficRuleInfo> getTrafficRules(){
    	return trafficRules;
    }
    
    public int getEnableOnDemand(){
    	return (this.enableOnDemand?1:0);
    }
    
    public boolean isEnableOnDemand() {
    	return enableOnDemand;
    }
    
	public boolean getEnableAlwaysOnVPN()
	{
		return this.enableAlwaysOnVpn;
	}

	public boolean getLockdown() {
		return lockdown;
	}
    
    public int getEnableNAT(){
    	return (this.enableNat?1:0);
    }

    public boolean isNATEnabled() {
        return enableNat;
    }

    public int getDefaultTrafficAction() {
    	return this.defaultTrafficAction;
    }

    public String getTunnelConfigSyncUrl() { return tunnelConfigSyncUrl; }

    public String getTunnelConfigSyncInterval() { return  tunnelConfigSyncInterval; }

    public String getDtrVersionInProfile() {return dtrVersionInProfile;}

    public void setDefaultTrafficAction(int trafficAction) {
    	this.defaultTrafficAction = trafficAction;
    }

    public String getVpnName() {
        return vpnName;
    } 
  
    /**
     * Clears the list in place, which also empties any list a caller passed in or got from
     * getAllowlistedPackagesList.
     */
    public void clearAllowlist()
    {
    	allowlistedPackagesList.clear();
    }
    
    /**
     * Asserts that the name is a valid string, then adds it only if an exact, case-sensitive match
     * is not already present.
     */
    public void addToAllowlistedPackages(String packageName)
    {
		GeneralUtil.assertCondition(GeneralUtil.isValidString(packageName));
		if (!allowlistedPackagesList.contains(packageName)) {
			allowlistedPackagesList.add(packageName);
		}
    }

    public void clearServerRootList()
    {
    	serverRootList.clear();
    }
    
    /**
     * Invalid strings and exact duplicates are skipped without any error.
     */
    public void addToServerRootList(String serverRoot) {
		if (GeneralUtil.isValidString(serverRoot) && !serverRootList.contains(serverRoot)) {
			serverRootList.add(serverRoot);
		}
    }
    
    /**
     * Invalid strings are skipped, but duplicates are appended.
     */
    public void addToServerCertUIDList(String serverCertUID) {
		if (GeneralUtil.isValidString(serverCertUID)) {
			serverCertListUid.add(serverCertUID);
		}
    }
    
    /**
	 * Add a traffic rule to the traffic rule list
	 * @param rule - the rule to be added.
	 */
    public void addTrafficRule(TrafficRuleInfo rule){
		// A null rule fails the assertion before it can enter the list.
		GeneralUtil.assertCondition(rule != null);
		trafficRules.add(rule);
    }
    
    public void clearTrafficRules()
    {
    	trafficRules.clear();
    }

    public String getProfileUID() {
    	return profileUid;
    }
    
    public String getDeviceUDID() {
    	return this.deviceUdid;
    }
    
    public String getServerAddress() {
        return serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getServerConnectionType() {
        return serverConnectionType;
    }

    public int getOSVersion() {
        return osVersion;
    }

    public String getServerRoot() {
        return serverRoot;
    }

    public String getServerCertThumbprint() {
        return serverCertThumbprint;
    }

    public String getServerCertUID() {
        return serverCertUid;
    }

    public String getClientCertThumbprint() {
        return clientCertThumbprint;
    }

    public String getClientCertUID() {
        return clientCertUid;
    }

    public String getClientCert() {
        return clientCert;
    }

    public String getClientCertPwd() {
        return clientCertPwd;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getLogLocation() {
        return logLocation;
    }
    
    /**
     * Builds a readable summary for the user. The server address, thumbprints and sync URL are
     * added only when the FilterDiagnosticsView preference is false, and false is also the default
     * when the preference is not set. The always-on, lockdown and interval lines appear only when
     * they apply. The final trim removes the trailing newline, because the interval line, when
     * present, has none.
     */
    public String getBasicLogString() {
        StringBuilder logString = new StringBuilder();

        logString.append("Tunnel Profile '" + vpnName + "' updated\n\n");
        logString.append("Client Version: " + GeneralUtil.getAppVersionName() + "(" + GeneralUtil.getAppVersionCode() + ")\n");
        //If Filter diagnostic view setting is enabled information added under the if will be skipped from log.
        if (!PreferenceStore.getInstance().getBoolean("FilterDiagnosticsView", false)) {
			logString.append("Server Address: " + serverAddress + ":" + serverPort
					+ "\n");
            logString.append("Client Cert Thumbprint: "
                    + clientCertThumbprint + "\n");
            logString.append("Server Cert Thumbprint: "
                    + serverCertThumbprint + "\n");
			if(tunnelConfigSyncUrl !=null && !tunnelConfigSyncUrl.isEmpty()){
				logString.append("Tunnel Configuration Sync URL:" + "\n" + tunnelConfigSyncUrl + "\n");
			}
        }

        if(enableAlwaysOnVpn)
            logString.append("Always on VPN: Enabled\n");
        if(lockdown)
            logString.append("Lockdown: Enabled\n");
        if(tunnelConfigSyncInterval !=null && !tunnelConfigSyncInterval.isEmpty()){
            logString.append("Tunnel Configuration Sync Interval:" + "\n" + tunnelConfigSyncInterval);
        }

        return logString.toString().trim();
    }

    /**
     * Writes one debug message with the scalar fields and the lists, each list entry followed by
     * "; ", and then one debug message per traffic rule. The client certificate, its password,
     * both thumbprints and the server root are not written.
     */
    public void printConfigToLog() {
		StringBuilder log = new StringBuilder();
		log.append("Profile UID: ");
		log.append(profileUid);
		log.append("\nVPN Name: ");
		log.append(vpnName);
		log.append("\nServer Address: ");
		log.append(serverAddress);
		log.append("\nServer Port: ");
		log.append(serverPort);
		log.append("\nServer Connection Type: ");
		log.append(serverConnectionType);
		log.append("\nLog Location: ");
		log.append(logLocation);
		log.append("\nLog Level: ");
		log.append(logLevel);
		log.append("\nDevice UDID: ");
		log.append(deviceUdid);
		log.append("\nClient Cert UID: ");
		log.append(clientCertUid);
		log.append("\nServer Cert UID: ");
		log.append(serverCertUid);
		log.append("\nServer Cert UID List: ");
		if (serverCertListUid != null) {
			for (String str : serverCertListUid) {
				log.append(str);
				log.append("; ");
			}
		}
		log.append("\nEnable On-Demand: ");
		log.append(enableOnDemand);
		log.append("\nAllowlisted Packages: ");
		if (allowlistedPackagesList != null) {
			for (String str : allowlistedPackagesList) {
				log.append(str);
				log.append("; ");
			}
		}
		log.append("\nDevice Name: ");
		log.append(deviceName);
		log.append("\nDevice Address: ");
		log.append(deviceAddress);
		log.append("\nLocation Iso Code: ");
		log.append(locationIsocode);
		log.append("\nIs in Knox: ");
		log.append(isInKnox);
		log.append("\nIs in Trusted Network: ");
		log.append(isTrustedNetwork);
		log.append("\nEnable Always-on-vpn: ");
		log.append(enableAlwaysOnVpn);
        log.append("\nLock-down: ");
        log.append(lockdown);
        log.append("\nFulldevice: ");
        log.append(isFullDevice);
		log.append("\nEnable NAT: ");
		log.append(enableNat);
		log.append("\nDefault Traffic Action: ");
		// The default action is shown as TrafficRuleInfo's text form, not as the raw int.
		log.append(TrafficRuleInfo.getTrafficActionInString(defaultTrafficAction));
		log.append("\nTunnel Config Sync URL: ");
		log.append(tunnelConfigSyncUrl);
		log.append("\nTunnel Config Sync Interval: ");
		log.append(tunnelConfigSyncInterval);
		log.append("\nTunnel DTR Version in Profile: ");
		log.append(dtrVersionInProfile);
		log.append("\nTraffic Rules:");

		VpnLogger.debug(log.toString());
		if (trafficRules != null) {
			for (TrafficRuleInfo info : trafficRules) {
				VpnLogger.debug(info.toString());
			}
		}
	}
    
    /**
     * Must read fields in exactly the order and type that writeToParcel writes them.
     * enableOnDemand travels as an int, the other booleans as bytes, and a mismatch would shift
     * every later read. Lists are rebuilt as new ArrayLists by createStringArrayList.
     */
    private void readFromParcel(Parcel in) {
        this.vpnName = in.readString();
        this.serverAddress = in.readString();
        this.serverPort = in.readInt();
        this.serverConnectionType = in.readInt();
        this.logLocation = in.readString();
        this.logLevel = in.readInt();
        this.osVersion = in.readInt();
        this.clientCert = in.readString();
        this.clientCertPwd = in.readString();
        this.clientCertThumbprint = in.readString();
        this.serverRoot = in.readString();
        this.serverCertThumbprint = in.readString();
        this.serverRootList = in.createStringArrayList();
        this.deviceUdid = in.readString();
        this.profileUid = in.readString();
        this.clientCertUid = in.readString();
        this.serverCertUid = in.readString();
        this.serverCertListUid = in.createStringArrayList();
        this.enableOnDemand = (in.readInt() == 1);
        this.allowlistedPackagesList = in.createStringArrayList();
        this.deviceName = in.readString();
        this.deviceAddress = in.readString();
        this.enableNat = (in.readByte() == 1);
        this.defaultTrafficAction = in.readInt();
        // readTypedList fills an existing list, so one is created when none exists yet.
        if(this.trafficRules == null)
        {
        	this.trafficRules = new ArrayList<>();
        }
        in.readTypedList(this.trafficRules, TrafficRuleInfo.CREATOR);
        this.locationIsocode = in.readString();
        this.isInKnox = (in.readByte() == 1);
        this.enableAlwaysOnVpn = (in.readByte() == 1);
        this.lockdown = (in.readByte() == 1);
        this.isTrustedNetwork = (in.readByte() == 1);
        this.isFullDevice = (in.readByte() == 1);
        this.tunnelConfigSyncUrl = in.readString();
        this.tunnelConfigSyncInterval = in.readString();
        this.dtrVersionInProfile = in.readString();
    }

    /**
     * Mirrors readFromParcel field for field; a field added to one must be added at the same
     * position in the other. flags is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vpnName);
        dest.writeString(this.serverAddress);
        dest.writeInt(this.serverPort);
        dest.writeInt(serverConnectionType);
        dest.writeString(this.logLocation);
        dest.writeInt(this.logLevel);
        dest.writeInt(this.osVersion);
        dest.writeString(this.clientCert);
        dest.writeString(this.clientCertPwd);
        dest.writeString(this.clientCertThumbprint);
        dest.writeString(this.serverRoot);
        dest.writeString(this.serverCertThumbprint);
        dest.writeStringList(this.serverRootList);
        dest.writeString(this.deviceUdid);
        dest.writeString(profileUid);
        dest.writeString(clientCertUid);
        dest.writeString(serverCertUid);
        dest.writeStringList(serverCertListUid);
        dest.writeInt(this.enableOnDemand?1:0);
        dest.writeStringList(this.allowlistedPackagesList);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceAddress);
        dest.writeByte((byte)(this.enableNat?1:0));
        dest.writeInt(defaultTrafficAction);
        dest.writeTypedList(this.trafficRules);
        dest.writeString(locationIsocode);
        dest.writeByte((byte)(this.isInKnox?1:0));
        dest.writeByte((byte)(this.enableAlwaysOnVpn?1:0));
        dest.writeByte((byte)(this.lockdown?1:0));
        dest.writeByte((byte)(this.isTrustedNetwork?1:0));
        dest.writeByte((byte)(this.isFullDevice?1:0));
        dest.writeString(tunnelConfigSyncUrl);
        dest.writeString(tunnelConfigSyncInterval);
        dest.writeString(this.dtrVersionInProfile);
    }
     
    /**
     * Returns only the VPN name, so two different configs with the same name print alike.
     */
    @Override
    public String toString() {
      return vpnName;
    }
    /*
     * Setters for the parameters
     */
    public void setServerConnectionType(ConnectionType conn)
    {
    	if(conn == ConnectionType.TCP)
    		setServerConnectionType(0);
    	else
    		setServerConnectionType(1);
    }

    public void setProfileUuid(String profileUid) { this.profileUid = profileUid; }
    
    /**
     * Package-private; stores the raw value without checking it.
     */
    void setServerConnectionType(int conn) {
    	this.serverConnectionType = conn;
    }

    /**
     * This and the other string setters below return early on null, keeping the old value, so they
     * cannot set a field to null.
     */
    public void setVpnName(String vpnName) {
        if (vpnName == null)
            return;
        this.vpnName = vpnName;
    }

    public void setServerAddress(String serverAddress) {
        if (serverAddress == null)
            return;
        this.serverAddress = serverAddress;
    }

    /**
     * A port of 0 or less is ignored; for example, setServerPort(0) leaves the previous port in
     * place. There is no upper limit check.
     */
    public void setServerPort(int serverPort) {
        if (serverPort <= 0)
            return;
        this.serverPort = serverPort;
    }

    public void setServerRoot(String serverRoot) {
        if (serverRoot == null)
            return;
        this.serverRoot = serverRoot;
    }

    public void setServerCertThumbprint(String serverCertThumbprint) {
        if (serverCertThumbprint == null)
            return;
        this.serverCertThumbprint = serverCertThumbprint;
    }

    public void setClientCertThumbprint(String clientCertThumbprint) {
        if (clientCertThumbprint == null)
            return;
        this.clientCertThumbprint = clientCertThumbprint;
    }

    public void setDeviceUDID(String deviceUdid) {
        if (deviceUdid == null)
            return;
        this.deviceUdid = deviceUdid;
    }

    public void setClientCert(String clientCert) {
        if (clientCert == null)
            return;
        this.clientCert = clientCert;
    }

    public void setClientCertPwd(String clientCertPwd) {
        if (clientCertPwd == null)
            return;
        this.clientCertPwd = clientCertPwd;
    }

    /**
     * Levels of 0 or less are ignored, in the same way as the port setter.
     */
    public void setLogLevel(int logLevel) {
        if (logLevel <= 0)
            return;
        this.logLevel = logLevel;
    }

    public void setLogLocation(String logLocation) {
        if (logLocation == null)
            return;
        this.logLocation = logLocation;
    }

    /**
     * Unlike most setters, this one, setServerCertUID, setLocationIsocode and the sync setters
     * store null as given.
     */
    public void setClientCertUID(String clientCertUid) 
    {
    	this.clientCertUid = clientCertUid;
    }
    
    public void setServerCertUID(String serverCertUid) 
    {
    	this.serverCertUid = serverCertUid;	
    }
    
    public void setEnableOnDemand(boolean enableOnDemand) 
    {
    	this.enableOnDemand = enableOnDemand;	
    }
    
    /**
     * Adopts the caller's list by reference after asserting it is non-null; duplicates or invalid
     * entries in it are kept.
     */
    public void setAllowlistedPackagesList(List<String> allowlistedPackagesList) {
    	GeneralUtil.assertCondition(allowlistedPackagesList != null);
        this.allowlistedPackagesList = allowlistedPackagesList;
        
    }

    /**
     * Each name goes through the single-name overload, so invalid names fail its assertion and
     * duplicates are dropped.
     */
    public void addToAllowlistedPackages(String[] allowlistedPackagesList) {
    	GeneralUtil.assertCondition(allowlistedPackagesList != null);
    	for(String allowlistedPkgName:allowlistedPackagesList)
        {
        	this.addToAllowlistedPackages(allowlistedPkgName);
        }
    }

    public void addToAllowlistedPackages(List<String> allowlistedPackagesList) {
    	GeneralUtil.assertCondition(allowlistedPackagesList != null);
    	for(String allowlistedPkgName:allowlistedPackagesList)
        {
        	this.addToAllowlistedPackages(allowlistedPkgName);
        }
    }
    
    public void setDeviceName(String deviceName)
    {
    	if (deviceName == null)
            return;
    	this.deviceName = deviceName;
    }
    
    public void setDeviceAddress(String deviceAddress) 
    {
    	if (deviceAddress == null)
            return;
    	this.deviceAddress = deviceAddress;	
    }
    
    public void setEnableNAT(boolean enableNat)
    {
    	this.enableNat = enableNat;
    }

    public void setIsInKnox(boolean isInKnox) {
    	this.isInKnox = isInKnox;
    }

    public void setIsTrustedNetwork(boolean isTrustedNetwork) {
        this.isTrustedNetwork = isTrustedNetwork;
    }
    
    public void setFullDevice(boolean fullDevice) {
    	this.isFullDevice = fullDevice;
    }
    
    public void setLocationIsocode(String locationIsocode) {
    	this.locationIsocode = locationIsocode;
    }
  
    /**
     * Adopts the given list by reference with no null check.
     */
    public void setTrafficRules(List<TrafficRuleInfo> trafficRules){
    	this.trafficRules = trafficRules;
    }

    public void setEnableAlwaysOnVpn(boolean enableAlwaysOnVpn) {
    	this.enableAlwaysOnVpn = enableAlwaysOnVpn;
    }

    public void setLockdown(boolean lockdown) { this.lockdown = lockdown; }
    
    public void setTunnelConfigSyncUrl(String tunnelConfigSyncUrl) { this.tunnelConfigSyncUrl = tunnelConfigSyncUrl; }

    public void setTunnelConfigSyncInterval(String tunnelConfigSyncInterval) { this.tunnelConfigSyncInterval = tunnelConfigSyncInterval; }

    /**
     * Invalid strings are ignored, so an existing version cannot be cleared through this setter.
     */
    public void setDtrVersionInProfile(String version) {
       if (GeneralUtil.isValidString(version)) {
           this.dtrVersionInProfile = version;
       }
    }

    /**
     * Compares fields one after another in a fixed order, and the first non-zero result decides.
     * Strings are compared ignoring case, ints by subtraction and booleans with compareBool.
     * Unlike compareConfigValues, it also compares logLocation, logLevel, osVersion, deviceUdid,
     * device name and address, location code and the sync settings. Every string field it reads
     * must be non-null. The raw difference is reduced to -1, 0 or 1 at the end.
     */
    @Override
	public int compare(NativeServerConfig lhs, NativeServerConfig rhs) {
		int comparison = lhs.profileUid.compareToIgnoreCase(rhs.profileUid);
		if (comparison == 0) {
			comparison = lhs.vpnName.compareToIgnoreCase(rhs.vpnName);	
		}
		if (comparison == 0) {
			comparison = lhs.serverAddress.compareToIgnoreCase(rhs.serverAddress);	
		}
		if (comparison == 0) {
			// Subtraction gives the sign; for example, ports 443 and 8443 give -8000, which
			// becomes -1 at the end.
			comparison = lhs.serverPort - rhs.serverPort;
		}
		if (comparison == 0) {
			comparison = lhs.serverConnectionType - rhs.serverConnectionType;
		}
		if (comparison == 0) {
			comparison = lhs.logLocation.compareToIgnoreCase(rhs.logLocation);	
		}
		if (comparison == 0) {
			comparison = lhs.logLevel - rhs.logLevel;
		}
		if (comparison == 0) {
			comparison = lhs.osVersion - rhs.osVersion;
		}
		if (comparison == 0) {
			comparison = lhs.clientCert.compareToIgnoreCase(rhs.clientCert);
		}
		if (comparison == 0) {
			comparison = lhs.clientCertPwd.compareToIgnoreCase(rhs.clientCertPwd);
		}
		if (comparison == 0) {
			comparison = lhs.clientCertThumbprint.compareToIgnoreCase(rhs.clientCertThumbprint);
		}
		if (comparison == 0) {
			comparison = lhs.serverRoot.compareToIgnoreCase(rhs.serverRoot);
		}
		if (comparison == 0) {
			comparison = lhs.serverCertThumbprint.compareToIgnoreCase(rhs.serverCertThumbprint);
		}
		if (comparison == 0) {
			comparison = GeneralUtil.compareLists(lhs.serverRootList, rhs.serverRootList);
		}
		if (comparison == 0) {
			comparison = lhs.deviceUdid.compareToIgnoreCase(rhs.deviceUdid);
		}
		if (comparison == 0) {
			comparison = lhs.clientCertUid.compareToIgnoreCase(rhs.clientCertUid);
		}
		if (comparison == 0) {
			comparison = lhs.serverCertUid.compareToIgnoreCase(rhs.serverCertUid);
		}
		if (comparison == 0) {
			comparison = GeneralUtil.compareLists(lhs.serverCertListUid, rhs.serverCertListUid);
		}
		if (comparison == 0) {
			comparison = compareBool(lhs.enableOnDemand, rhs.enableOnDemand);
		}
		if (comparison == 0) {
			comparison = compareBool(lhs.enableNat, rhs.enableNat);
		}
		if (comparison == 0) {
			comparison = GeneralUtil.compareLists(lhs.allowlistedPackagesList, rhs.allowlistedPackagesList);
		}
		if (comparison == 0) {
			comparison = lhs.defaultTrafficAction - rhs.defaultTrafficAction;
		}
		if (comparison == 0) {
			comparison = GeneralUtil.compareLists(lhs.trafficRules, rhs.trafficRules);
		}
		if (comparison == 0) {
			comparison = lhs.deviceName.compareToIgnoreCase(rhs.deviceName);
		}
		if (comparison == 0) {
			comparison = lhs.deviceAddress.compareToIgnoreCase(rhs.deviceAddress);
		}
		if (comparison == 0) {
			comparison = lhs.locationIsocode.compareToIgnoreCase(rhs.locationIsocode);
		}
		if (comparison == 0) {
			comparison = compareBool(lhs.isInKnox, rhs.isInKnox);
		}
		if (comparison == 0) {
			comparison = compareBool(lhs.enableAlwaysOnVpn, rhs.enableAlwaysOnVpn);
		}
		if (comparison == 0) {
			comparison = compareBool(lhs.isTrustedNetwork, rhs.isTrustedNetwork);
		}
		if (comparison == 0) {
            comparison = (lhs.lockdown == rhs.lockdown ? 0 : (lhs.lockdown ? 1 : -1));
        }
		if (comparison == 0) {
            comparison = (lhs.isFullDevice == rhs.isFullDevice ? 0 : (lhs.isFullDevice ? 1 : -1));
		}
        if (comparison == 0) {
            comparison = lhs.tunnelConfigSyncUrl.compareToIgnoreCase(rhs.tunnelConfigSyncUrl);
        }
        if (comparison == 0) {
            comparison = lhs.tunnelConfigSyncInterval.compareToIgnoreCase(rhs.tunnelConfigSyncInterval);
        }
		// The DTR version is compared only when both profiles carry one.
		if (GeneralUtil.isValidString(lhs.dtrVersionInProfile)
				&& GeneralUtil.isValidString(rhs.dtrVersionInProfile) && comparison == 0) {
			comparison = lhs.dtrVersionInProfile.compareToIgnoreCase(rhs.dtrVersionInProfile);
		}

		// Reduces any magnitude to its sign, so callers only ever see -1, 0 or 1.
		return (comparison == 0 ? 0 : (comparison < 0 ? -1 : 1));
	}
	/**
	 * Uses the static-style compare with this object as the left side, so compareTo and the
	 * Comparator give the same order.
	 */
	@Override
	public int compareTo(NativeServerConfig rhs) {
		return compare(this, rhs);
	}
	/**
	 * Compares the settings that describe the tunnel itself and skips device- and logging-specific
	 * fields. Besides the noted exclusions, it also leaves out lockdown, isTrustedNetwork and both
	 * sync settings. isFullDevice comes before trafficRules here, unlike in compare. Returns -1, 0
	 * or 1.
	 */
	public int compareConfigValues(NativeServerConfig rhs) {
		// NOTE: deviceUdid is not part of this comparison
		int result = this.profileUid.compareToIgnoreCase(rhs.profileUid);
		if (result == 0) {
			result = this.vpnName.compareToIgnoreCase(rhs.vpnName);	
		}
		if (result == 0) {
			result = this.serverAddress.compareToIgnoreCase(rhs.serverAddress);	
		}
		if (result == 0) {
			result = this.serverPort - rhs.serverPort;
		}
		if (result == 0) {
			result = this.serverConnectionType - rhs.serverConnectionType;
		}
		// NOTE: do not use logLocation,logLevel and Os level as part of this comparison
		if (result == 0) {
			result = this.clientCert.compareToIgnoreCase(rhs.clientCert);
		}
		if (result == 0) {
			result = this.clientCertPwd.compareToIgnoreCase(rhs.clientCertPwd);
		}
		if (result == 0) {
			result = this.clientCertThumbprint.compareToIgnoreCase(rhs.clientCertThumbprint);
		}
		if (result == 0) {
			result = this.serverRoot.compareToIgnoreCase(rhs.serverRoot);
		}
		if (result == 0) {
			result = this.serverCertThumbprint.compareToIgnoreCase(rhs.serverCertThumbprint);
		}
		if (result == 0) {
			result = GeneralUtil.compareLists(this.serverRootList, rhs.serverRootList);
		}
		if (result == 0) {
			result = this.clientCertUid.compareToIgnoreCase(rhs.clientCertUid);
		}
		if (result == 0) {
			result = this.serverCertUid.compareToIgnoreCase(rhs.serverCertUid);
		}
		if (result == 0) {
			result = GeneralUtil.compareLists(this.serverCertListUid, rhs.serverCertListUid);
		}
		if (result == 0) {
			result = compareBool(this.enableOnDemand, rhs.enableOnDemand);
		}
		if (result == 0) {
			result = compareBool(this.enableNat, rhs.enableNat);
		}
		if (result == 0) {
			result = GeneralUtil.compareLists(this.allowlistedPackagesList, rhs.allowlistedPackagesList);
		}
		//NOTE: calling getter on rhs not on this
		if (result == 0) {
			result = this.defaultTrafficAction - rhs.getDefaultTrafficAction();
		}
		// isFullDevice is checked before the traffic rules, so a difference in it decides the
		// result before the rule lists are compared.
		if (result == 0) {
			result = compareBool(this.isFullDevice, rhs.isFullDevice);
		}
		if (result == 0) {
			result = GeneralUtil.compareLists(this.trafficRules, rhs.trafficRules);
		}
		// NOTE: do not use Device Name or Address as part of this comparison		
		
		// NOTE: do not use location Isocode as part of this comparison	
		if (result == 0) {
			result = compareBool(this.isInKnox, rhs.isInKnox);
		}
		if (result == 0) {
			result = compareBool(this.enableAlwaysOnVpn, rhs.enableAlwaysOnVpn);
		}
		// The DTR version is compared only when both profiles carry one.
		if (GeneralUtil.isValidString(this.dtrVersionInProfile)
				&& GeneralUtil.isValidString(rhs.dtrVersionInProfile) && result == 0) {
			result = this.dtrVersionInProfile.compareToIgnoreCase(rhs.dtrVersionInProfile);
		}

		// Same reduction to sign as compare, so a serverPort difference of 8000 returns 1.
		return (result == 0 ? 0 : (result < 0 ? -1 : 1));
	}
}
