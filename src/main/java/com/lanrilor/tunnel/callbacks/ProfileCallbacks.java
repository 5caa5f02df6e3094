package com.lanrilor.tunnel.callbacks;

import com.lanrilor.tunnel.client.ProfilesManager;
import com.lanrilor.tunnel.model.NativeServerConfig;

import java.util.List;

public interface ProfileCallbacks {
    void requestFetch();

    /**
     * packageName is "" unless a package was added or replaced. forceUpdate is passed as true from
     * ApplicationsMonitor.
     */
    void requestFetchOrUpdate(boolean forceUpdate, boolean packageAdded, String packageName);

    void addServerConfig(NativeServerConfig nativeServerConfig);

    void clear();

    ProfilesManager.ProfileFetchStatus getFetchStatus();

    void setServerConfigs(List<NativeServerConfig> nativeServerConfigs);

    void refresh();

    /**
     * May return null for an unknown id. ApplicationsMonitor checks for that before use.
     */
    NativeServerConfig getServerConfig(String selectedProfileId);

    List<NativeServerConfig> getServerConfigs();

    void removeServerConfig(String profileUid);

    /**
     * Ends a running fetch with the profiles now held, once the stored profiles have been applied.
     */
    void persist();
}
