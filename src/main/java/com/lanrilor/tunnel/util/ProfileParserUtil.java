package com.lanrilor.tunnel.util;

import com.lanrilor.sdk.SDKManager;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.model.IStorage;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.TrafficRuleInfo;
import com.lanrilor.tunnel.model.UidInfo;
import com.lanrilor.tunnel.model.json.TrafficRulesList;
import com.lanrilor.tunnel.model.json.TrafficRulesResource;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.sdk.TunnelConfigSyncManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the tunnel profiles the anchor app holds into server configs. The anchor serves each
 * profile as a settings group, {"uuid": ..., "settings": [{"name": ..., "value": ...}]}, with the
 * settings the console writes for a tunnel (ConnectionName, Server as scheme://host:port,
 * CertificateAlias, CACertificateAlias, CACertificate, EnableVPNOnDemand, AlwaysOnVPN, Lockdown,
 * TrafficRules as JSON, TunnelConfigSyncUrl, TunnelConfigSyncInterval). Fetched profiles and their
 * allowlisted apps are kept in the tunnel storage, from which the configs are built.
 */
public final class ProfileParserUtil {

    /**
     * Profiles of both types are read and end up in the same storage.
     */
    private static final String[] PROFILE_TYPES = {"com.lanrilor.android.vpn", "com.lanrilor.android.androidwork.tunnel"};
    /**
     * The anchors that checkIfAnchorAppIsAllowlisted looks for; each one found gets its own bypass
     * rule.
     */
    private static final String[] ANCHOR_APPS = {"com.lanrilor.androidagent", "com.lanrilor.workspace", "com.lanrilor.vmworkspace"};

    /**
     * The anchor app's data that the parsing needs.
     */
    public interface ProfileInformation {
        List<String> getProfileJsonsByType(String type) throws Exception;

        String getDeviceUid() throws Exception;

        UidInfo getUidInfo(String appName);

        String getServerName() throws Exception;

        String getProfileJsonByUuid(String profileUuid) throws Exception;
    }

    private ProfileParserUtil() {
    }

    /**
     * The anchor app's data through the SDK manager.
     */
    public static ProfileInformation getSDKManagerSubset() {
        // A new wrapper on each call; it holds no state and looks up the SDK manager in every
        // method.
        return new ProfileInformation() {
            @Override
            public List<String> getProfileJsonsByType(String type) throws Exception {
                return sdkManager().getProfileJSONByType(type);
            }

            @Override
            public String getDeviceUid() throws Exception {
                return sdkManager().getDeviceUid();
            }

            @Override
            public UidInfo getUidInfo(String appName) {
                return GeneralUtil.getUidInfo(appName);
            }

            @Override
            public String getServerName() throws Exception {
                return sdkManager().getServerName();
            }

            @Override
            public String getProfileJsonByUuid(String profileUuid) throws Exception {
                return sdkManager().getProfileJSONbyUUID(profileUuid);
            }
        };
    }

    private static SDKManager sdkManager() throws Exception {
        return BaseSdkApplication.getInstance().getSdkManager();
    }

    /**
     * Stores every tunnel profile the anchor app holds and drops the stored ones it no longer has.
     */
    public static void retrieveProfilesFromAnchorApp(ProfileInformation info) {
        // A null source means the SDK manager.
        ProfileInformation source = info != null ? info : getSDKManagerSubset();
        IStorage storage = StateStore.getInstance().getVpnStorage();
        try {
            Set<String> uuids = new HashSet<>();
            // UUIDs of both types are gathered first, so the check of stored profiles below sees
            // every profile fetched in this pass.
            for (String type : PROFILE_TYPES) {
                List<String> jsons = source.getProfileJsonsByType(type);
                // A null list counts as no profiles of that type.
                for (String json : jsons != null ? jsons : new ArrayList<String>()) {
                    // A profile without a uuid throws, which ends the whole pass in the catch
                    // below; profiles stored before it stay stored.
                    String uuid = new JSONObject(json).getString("uuid");
                    uuids.add(uuid);
                    storage.update(uuid, json);
                }
            }
            for (String stored : storage.load(null).keySet()) {
                if (!uuids.contains(stored)) {
                    storage.getSize(stored);
                    storage.getVersion(stored);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; the caller gets no signal.
            VpnLogger.errorWithException("ProfileParserUtil: Failed to fetch profiles from the anchor app. Exc: " + e, e);
        }
    }

    /**
     * Stores, for every stored profile, the apps the anchor app allowlists for it.
     */
    public static void retrieveAllowlistedAppsFromAnchorApp() {
        IStorage storage = StateStore.getInstance().getVpnStorage();
        try {
            // Only profiles already stored are asked about, so retrieveProfilesFromAnchorApp has
            // to run first for new ones.
            for (String uuid : storage.load(null).keySet()) {
                List<String> apps = sdkManager().getWhitelistedAppsForVPNProfile(uuid);
                // A null answer keeps whatever list was stored before for that uuid.
                if (apps != null) {
                    // Stored as a JSON array string, the form retrieveProfiles reads back.
                    storage.put(uuid, new JSONArray(apps).toString());
                }
            }
        } catch (Exception e) {
            // One failure ends the loop, so the remaining profiles are not updated in this pass.
            VpnLogger.errorWithException("ProfileParserUtil: Failed to fetch allowlisted apps from the anchor app. Exc: " + e, e);
        }
    }

    /**
     * Builds a server config from each stored profile; profiles that fail to parse are skipped.
     */
    public static List<NativeServerConfig> retrieveProfiles(ProfileInformation info) {
        ProfileInformation source = info != null ? info : getSDKManagerSubset();
        List<NativeServerConfig> configs = new ArrayList<>();
        try {
            IStorage storage = StateStore.getInstance().getVpnStorage();
            // Allowlists come from the same storage and are keyed by profile uuid.
            Map<String, String> allowlists = storage.fetch(null);
            for (Map.Entry<String, String> profile : storage.load(null).entrySet()) {
                NativeServerConfig config = parseProfile(profile.getValue(), source);
                // A profile that does not parse is left out of the result but stays stored.
                if (config == null) {
                    continue;
                }
                String apps = allowlists.get(profile.getKey());
                // A profile without a stored allowlist gets an empty one.
                JSONArray appList = new JSONArray(apps != null ? apps : "[]");
                for (int i = 0; i < appList.length(); i++) {
                    String app = appList.getString(i);
                    // Empty names and this app itself are never allowlisted.
                    if (GeneralUtil.isNotEmpty(app) && !GeneralUtil.isExcludedPackage(app)) {
                        config.addToAllowlistedPackages(app);
                    }
                }
                // A throw from getDeviceUid leaves the loop, so only the configs built so far are
                // returned.
                config.setDeviceUDID(source.getDeviceUid());
                config.setLocationIsocode(GeneralUtil.getLocationIsoCode());
                TunnelConfigSyncManager.getInstance().updateDtrIfNewer(config);
                addCustomSettingsToProfile(config);
                checkIfAnchorAppIsAllowlisted(config, source);
                configs.add(config);
            }
        } catch (Exception e) {
            // Errors are logged, and the configs built before the failure are still returned.
            VpnLogger.errorWithException("ProfileParserUtil: Failed to read the stored profiles. Exc: " + e, e);
        }
        return configs;
    }

    private static NativeServerConfig parseProfile(String json, ProfileInformation source) {
        try {
            JSONObject group = new JSONObject(json);
            // The name/value pairs are flattened into one object: a repeated name keeps its last
            // value, and a missing value is stored as "".
            JSONObject settings = new JSONObject();
            JSONArray list = group.getJSONArray("settings");
            for (int i = 0; i < list.length(); i++) {
                settings.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i).optString("value"));
            }
            NativeServerConfig config = new NativeServerConfig();
            config.setProfileUuid(group.getString("uuid"));
            config.setVpnName(settings.optString("ConnectionName"));
            String[] server = settings.getString("Server").split("://");
            String[] hostPort = server[1].split(":");
            config.setServerAddress(hostPort[0]);
            config.setServerPort(Integer.parseInt(hostPort[1]));
            // Any scheme other than udp, in any case, means TCP.
            config.setServerConnectionType("udp".equalsIgnoreCase(server[0])
                    ? NativeServerConfig.ConnectionType.UDP : NativeServerConfig.ConnectionType.TCP);
            config.setClientCertUID(settings.optString("CertificateAlias"));
            config.setServerCertUID(settings.optString("CACertificateAlias"));
            // CACertificate may be raw Base64 or PEM; either way it ends up in PEM form.
            if (GeneralUtil.isNotEmpty(settings.optString("CACertificate"))) {
                config.setServerRoot(getPEMFormattedCert(settings.getString("CACertificate"), 1));
                // The profile's root also goes into the root list.
                config.addToServerRootList(config.getServerRoot());
            }
            // The values are strings; optBoolean accepts "true" or "false" in any case, and
            // anything else gives the default. On-demand defaults to true, the others to false.
            config.setEnableOnDemand(settings.optBoolean("EnableVPNOnDemand", true));
            config.setEnableAlwaysOnVpn(settings.optBoolean("AlwaysOnVPN"));
            config.setLockdown(settings.optBoolean("Lockdown"));
            config.setTunnelConfigSyncUrl(settings.optString("TunnelConfigSyncUrl"));
            config.setTunnelConfigSyncInterval(settings.optString("TunnelConfigSyncInterval"));
            TrafficRulesList rules = GeneralUtil.isNotEmpty(settings.optString("TrafficRules"))
                    ? TrafficRuleInfo.createFromJson(settings.getString("TrafficRules")) : null;
            if (rules != null) {
                if (rules.DefaultAction != null) {
                    config.setDefaultTrafficAction(TrafficRuleInfo.trafficActionToInt(rules.DefaultAction));
                }
                // Any other mode, or none, turns full device off.
                config.setFullDevice("FULL_TUNNEL".equals(rules.TunnelMode));
                // A missing version is stored as empty, never null.
                config.setDtrVersionInProfile(rules.Version != null ? rules.Version : "");
                for (TrafficRulesResource resource : rules.TrafficRules != null ? rules.TrafficRules : new TrafficRulesResource[0]) {
                    TrafficRuleInfo rule = TrafficRuleInfo.convert(resource, source);
                    // Rules equal to a default-constructed TrafficRuleInfo are skipped as empty.
                    if (!rule.equals(new TrafficRuleInfo())) {
                        config.addTrafficRule(rule);
                    }
                }
            }
            return config;
        } catch (Exception e) {
            VpnLogger.errorWithException("ProfileParserUtil: Failed to parse a profile. Exc: " + e, e);
            return null;
        }
    }

    /**
     * Adds the traffic rules of the managed configuration's custom settings.
     */
    public static void addCustomSettingsToProfile(NativeServerConfig config) {
        Map<String, TrafficRuleInfo> customRules = StateStore.getInstance().getCustomSettingsModel().getCustomTrafficRules();
        // Every profile gets these rules; no custom rules leaves the config unchanged.
        if (customRules != null) {
            for (TrafficRuleInfo rule : customRules.values()) {
                config.addTrafficRule(rule);
            }
        }
    }

    /**
     * An allowlisted anchor app keeps reaching its console directly: its traffic to the console
     * host bypasses the tunnel.
     */
    public static void checkIfAnchorAppIsAllowlisted(NativeServerConfig config, ProfileInformation info) {
        for (String anchorApp : ANCHOR_APPS) {
            // getUidInfo is asked only for anchors on the allowlist; an anchor that is not
            // installed gives null and is skipped.
            UidInfo uidInfo = config.getAllowlistedPackagesList().contains(anchorApp) ? info.getUidInfo(anchorApp) : null;
            if (uidInfo == null) {
                continue;
            }
            try {
                TrafficRuleInfo rule = new TrafficRuleInfo();
                rule.setAction(5);
                // When getServerName throws, this anchor's rule is dropped and the next anchor is
                // still checked.
                rule.addDomain(info.getServerName());
                rule.addPkgInfo(uidInfo);
                config.addTrafficRule(rule);
            } catch (Exception e) {
                VpnLogger.errorWithException("ProfileParserUtil: No console host for the anchor app. Exc: " + e, e);
            }
        }
    }

    /**
     * Wraps Base64 certificate data (type 1) or key data in PEM armour, 64 characters a line; PEM
     * input is returned unchanged.
     */
    public static String getPEMFormattedCert(String content, int type) {
        // Any text with a BEGIN line is taken as PEM, whatever its label.
        if (content.contains("-----BEGIN")) {
            return content;
        }
        // Any type other than 1 is labelled PRIVATE KEY.
        String label = type == 1 ? "CERTIFICATE" : "PRIVATE KEY";
        // Line breaks and spaces are dropped before re-wrapping: 100 characters give lines of 64
        // and 36.
        String body = content.replaceAll("\\s", "");
        StringBuilder pem = new StringBuilder("-----BEGIN " + label + "-----\n");
        for (int i = 0; i < body.length(); i += 64) {
            pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
        }
        // No newline follows the END line.
        return pem.append("-----END ").append(label).append("-----").toString();
    }

    /**
     * The Base64 body of PEM text, without armour lines and whitespace.
     */
    public static String removePEMFormatting(String pem) {
        // Armour of any label is removed: getPEMFormattedCert(x, 1) comes back as x with its
        // whitespace removed.
        return pem.replaceAll("-----(BEGIN|END)[^-]*-----", "").replaceAll("\\s", "");
    }
}
