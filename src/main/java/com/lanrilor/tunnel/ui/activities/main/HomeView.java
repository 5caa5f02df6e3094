package com.lanrilor.tunnel.ui.activities.main;

import java.util.List;

/***
 * This interface defines the basic contract for the HomeActivity view
 */
public interface HomeView {

    /**
     * Shows an error message.
     *
     * @param strId a string resource starting with err_, e.g. err_dns_resolution
     */
    void showDisconnected(int strId);

    /**
     * Used both for Connect visibility and to show a pending profile selection.
     */
    void setConnectButtonVisible(boolean visible);

    void showConnecting();

    void showDisconnecting();

    void showConnected();

    void showNotEnrolled();

    void showManualVpnConnect();

    void showManualVpnDisconnect();

    /**
     * Used while offline, where connecting may still be allowed.
     */
    void setConnectEnabled(boolean enabled);

    void showNoProfile();

    void showNoAppsConfigured();

    /**
     * Shown when the profile lists allowlisted apps but none of them is installed.
     */
    void showNoAppsInstalled();

    /**
     * Redraws the view when something changes in the presenter
     */
    void refreshView();

    /**
     * Shows the names of the available profiles.
     */
    void showProfileList(List<String> profileNames);

    /**
     * Marks the profile at the given position in the list as selected.
     */
    void selectProfileInList(int which);
}
