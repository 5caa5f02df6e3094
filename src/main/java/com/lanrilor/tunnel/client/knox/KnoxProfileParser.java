/*
 * Turns stored Knox VPN profile JSON strings into NativeServerConfig objects. loadProfiles reads
 * the stored profiles from the VPN storage, passes each one through parseProfile, stamps the
 * device id on each result and hands the list to the profiles manager. parseProfile deserializes
 * the JSON with Gson and checks that the knox, profile_attribute and vendor sections are present.
 * buildServerConfig then copies the vendor fields (server URL, traffic rules, allowlisted apps),
 * and addCertificates attaches PEM server roots. Parse and validation failures are logged and give
 * a null config that loadProfiles skips. Traffic-rule and certificate failures drop only those
 * parts, and a storage failure wipes the stored profiles.
 */
package com.lanrilor.tunnel.client.knox;

import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.knox.json.CertObject;
import com.lanrilor.tunnel.client.knox.json.KnoxParameters;
import com.lanrilor.tunnel.client.knox.json.KnoxVendorAttribute;
import com.lanrilor.tunnel.client.knox.json.KnoxVpnProfile;
import com.lanrilor.tunnel.client.knox.json.SettingObject;
import com.lanrilor.tunnel.model.IStorage;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.TrafficRuleInfo;
import com.lanrilor.tunnel.model.UidInfo;
import com.lanrilor.tunnel.model.json.TrafficRulesResource;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.ProfileParserUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.lanrilor.util.ArrayUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every member shown is static, so the class holds no state of its own; shared results go through
 * StateStore.
 */
public class KnoxProfileParser {

    /**
     * The returned list is empty when storage holds nothing, when the device id cannot be read, or
     * when storage throws. Otherwise it holds one config per stored profile that parsed to
     * non-null. The profiles manager is given the list only when storage returned at least one
     * entry and the device id was read. ignoreCache matters only on a storage failure, where it
     * decides whether a profile update is also requested.
     */
    public static List<NativeServerConfig> loadProfiles(KnoxVpnService.TunnelServiceCallbacks callbacks, boolean ignoreCache) {
        List<NativeServerConfig> serverConfigs = new ArrayList<>();
        try {
            Map<String, String> storedProfiles = StateStore.getInstance()
                    .getVpnStorage().load(null);

            VpnLogger.debug("KnoxPP: " + serverConfigs.size() + " Application Profiles Received");
            if (null != storedProfiles && storedProfiles.size() > 0) {
                String deviceUdid = null;

                try {
                    // The id is read once, before the loop, so every config from this run carries
                    // the same value. A SecurityException ends the whole load with an empty list
                    // before any profile is parsed.
                    deviceUdid = callbacks.getDeviceUid();
                } catch (SecurityException e) {
                    VpnLogger.errorWithException("KnoxProfileParser: Device State permission is not granted for retrieving device ID. Exc: " + e, e);
                    return serverConfigs;
                }

                NativeServerConfig native_server_cfg;
                // Map keys are not used; only the JSON values are parsed.
                for (Map.Entry<String, String> storedProfile : storedProfiles.entrySet()) {
                    native_server_cfg = parseProfile(storedProfile.getValue());
                    if (native_server_cfg != null) {
                        native_server_cfg.setDeviceUDID(deviceUdid);
                        serverConfigs.add(native_server_cfg);
                    }
                }
                StateStore.getInstance().getVpnProfilesManager().setServerConfigs(serverConfigs);
            }
        } catch (IStorage.StorageException ex) {
            // Clear the cached profiles and optionally ask for them again
            VpnLogger.errorWithException("KnoxProfileParser: Storage error. Exc: " + ex, ex);
            // Storage is cleared whether or not ignoreCache is set, so a later load finds no
            // stored profiles until something stores them again.
            StateStore.getInstance().getVpnStorage().clearAll();
            if (ignoreCache) {
                KnoxVpnService.requestProfileUpdate(BaseSdkApplication.getAppContext());
            }
        }
        return serverConfigs;
    }

    /**
     * Supplies the ProfileInformation passed to TrafficRuleInfo.convert. Only getUidInfo returns
     * data, through GeneralUtil; each other method throws IllegalAccessException. If convert lets
     * that propagate, buildServerConfig's traffic-rule catch logs it and the remaining rules are
     * not added.
     */
    protected static ProfileParserUtil.ProfileInformation createParserCallbacks() {
        return new ProfileParserUtil.ProfileInformation() {
            @Override
            public List<String> getProfileJsonsByType(String type) throws Exception {
                throw new IllegalAccessException("Not implemented");
            }

            @Override
            public String getDeviceUid() throws Exception {
                throw new IllegalAccessException("Not implemented");
            }

            @Override
            public UidInfo getUidInfo(String appName) {
                return GeneralUtil.getUidInfo(appName);
            }

            @Override
            public String getServerName() throws Exception {
                throw new IllegalAccessException("Not implemented");
            }

            @Override
            public String getProfileJsonByUuid(String profileUuid) throws Exception {
                throw new IllegalAccessException("Not implemented");
            }
        };
    }

    /**
     * Builds a config marked as in Knox from the vendor attributes. Any exception outside the
     * traffic-rule block is logged and returns null, so parseProfile drops the whole profile.
     * Examples are a Server value without a scheme or port, or a null attribute that is
     * dereferenced.
     */
    private static NativeServerConfig buildServerConfig(KnoxParameters json) {
        try {
            NativeServerConfig config = new NativeServerConfig();
            KnoxVendorAttribute vendor_attrs = json.vendor;

            config.setProfileUuid(json.profile_attribute.profileName);
            config.setVpnName(vendor_attrs.ConnectionName);
            config.setEnableOnDemand(vendor_attrs.EnableVPNOnDemand);
            config.setServerCertUID(vendor_attrs.CACertificateAlias);
            config.setClientCertUID(vendor_attrs.CertificateAlias);
            config.setIsInKnox(true);

            if (GeneralUtil.isNotEmpty(vendor_attrs.Server)) {
                String[] tmp = vendor_attrs.Server.split("://");
                String server_protocol = tmp[0];
                tmp = tmp[1].split(":");
                String server_address = tmp[0];
                String port_number = tmp[1];

                config.setServerAddress(server_address);
                config.setServerPort(Integer.parseInt(port_number));
                config.setServerConnectionType("udp".equalsIgnoreCase(server_protocol) ?
                        NativeServerConfig.ConnectionType.UDP : NativeServerConfig.ConnectionType.TCP);
            }

            // Errors here are contained: the config is still returned with the default action and
            // any rules added before the failure.
            try {
                if (vendor_attrs.TrafficRules != null) {

                    config.setDefaultTrafficAction(
                            TrafficRuleInfo.trafficActionToInt(vendor_attrs.TrafficRules.DefaultAction));

                    TrafficRulesResource[] trafficRules = vendor_attrs.TrafficRules.TrafficRules;
                    if (trafficRules != null && trafficRules.length > 0) {
                        TrafficRuleInfo trafficRuleInfo;
                        for (TrafficRulesResource trafficRule : trafficRules) {
                            if (trafficRule != null) {
                                trafficRuleInfo = TrafficRuleInfo.convert(trafficRule, createParserCallbacks());
                                // A rule equal to a freshly constructed TrafficRuleInfo counts as
                                // empty and is not added.
                                if (!trafficRuleInfo.equals(new TrafficRuleInfo())) {
                                    config.addTrafficRule(trafficRuleInfo);
                                }
                            }
                        }
                    } else {
                        VpnLogger.debug("KnoxPP: No traffic rules other than default action");
                    }
                }
            } catch (Exception ex) {
                VpnLogger.errorWithException("KnoxPP: Got an exception while parsing for traffic rules. Exc: " + ex, ex);
            }

            // Blank names and packages that GeneralUtil.isExcludedPackage reports are skipped. A
            // null or empty array leaves the allowlist unchanged.
            if (!ArrayUtils.isEmpty(vendor_attrs.WhiteListedApps)) {
                for (String app : vendor_attrs.WhiteListedApps) {
                    if (GeneralUtil.isNotEmpty(app) && !GeneralUtil.isExcludedPackage(app)) {
                        config.addToAllowlistedPackages(app);
                    }
                }
            }
            return config;
        } catch (Exception ex) {
            VpnLogger.errorWithException("KnoxPP: Failed to parse profile object to config", ex);
            return null;
        }
    }

    /**
     * This method will parse profile jsons and extracts VpnProfile
     *
     * @param profileJson json
     * @return the parsed server config, or null if the profile is invalid
     */
    public static NativeServerConfig parseProfile(String profileJson) {
        // Input that GeneralUtil.isNotEmpty rejects returns null without logging anything.
        if (!GeneralUtil.isNotEmpty(profileJson)) {
            return null;
        }

        Gson gson = new Gson();
        KnoxVpnProfile profile;
        try {
            // Only JsonSyntaxException is caught here; any other exception from Gson propagates to
            // the caller.
            profile = gson.fromJson(profileJson, KnoxVpnProfile.class);
        } catch (JsonSyntaxException e) {
            VpnLogger.errorWithException("KnoxPP: Failed to parse profile json", e);
            return null;
        }
        KnoxParameters json = profile.KNOX_VPN_PARAMETERS;

        // A missing KNOX_VPN_PARAMETERS section is rejected here. validateKnoxParameters repeats
        // this null check along with its section checks.
        if (json == null) {
            VpnLogger.error("KnoxPP: Failed to validate knox parameters");
            return null;
        }

        boolean isKnoxFine = validateKnoxParameters(json);
        NativeServerConfig config;

        if (isKnoxFine) {
            config = buildServerConfig(json);
            if (config == null) {
                return null;
            }
            // Certificate errors are logged at debug level only. The config is still returned,
            // keeping any roots added before the failure.
            try {
                addCertificates(config, json.vendor);
            } catch (KeyStoreException
                    | CertificateException
                    | NoSuchAlgorithmException
                    | IOException
                    | UnrecoverableEntryException e) {
                VpnLogger.debugWithException("KnoxPP: Failed to parse certificates.", e);
            }
            // Set last, on each config that survives, from GeneralUtil rather than from the
            // profile.
            config.setLocationIsocode(GeneralUtil.getLocationIsoCode());
            return config;
        } else {
            VpnLogger.error("KnoxPP: Failed to validate profile attributes");
            return null;
        }
    }

    /**
     * True only when the parameters and all three sections (knox, profile_attribute and vendor)
     * are non-null; their field contents are not checked.
     */
    private static boolean validateKnoxParameters(KnoxParameters json) {
        return !(null == json || null == json.knox
                || null == json.profile_attribute
                || null == json.vendor);
    }

    /**
     * All CaCertificate are trusted...
     *
     * @param config      the profile object
     * @param vendorAttrs vendor attribute object
     * @throws KeyStoreException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws UnrecoverableEntryException
     */
    public static NativeServerConfig addCertificates(
            NativeServerConfig config, KnoxVendorAttribute vendorAttrs)
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, UnrecoverableEntryException {


        //add all server certificates if any exists
        if (vendorAttrs.caCertList == null || vendorAttrs.caCertList.length == 0) {
            //fall back to attribute caCert if attribute caCertList is missing
            if (vendorAttrs.caCert == null) {
                return config;
            }
            // Fallback path: only the first setting named CertificateData, in any letter case, is
            // used, and it becomes the single root through setServerRoot. A caCert without such a
            // setting leaves the config unchanged.
            SettingObject[] settings = vendorAttrs.caCert.settings;
            for (SettingObject setting : settings) {
                if ("CertificateData".equalsIgnoreCase(setting.name)) {
                    // Every backslash character is stripped before PEM formatting; for example
                    // "ab\/cd" becomes "ab/cd".
                    String certContent = setting.value.replace("\\", "");
                    String pemFormattedRootCert = ProfileParserUtil.getPEMFormattedCert(certContent, 1);
                    config.setServerRoot(pemFormattedRootCert);
                    return config;
                }
            }
        } else {
            // List path: each CertificateData setting of each entry is added through
            // addToServerRootList, so this path can yield several roots while the fallback yields
            // at most one. caCert is ignored whenever caCertList is non-empty.
            for (CertObject certObj : vendorAttrs.caCertList) {
                SettingObject[] settings = certObj.settings;

                for (SettingObject setting : settings) {
                    if ("CertificateData".equalsIgnoreCase(setting.name)) {
                        String certContent = setting.value.replace("\\", "");
                        String pemFormattedRootCert = ProfileParserUtil.getPEMFormattedCert(certContent, 1);
                        config.addToServerRootList(pemFormattedRootCert);
                    }
                }
            }
        }
        return config;
    }
}
