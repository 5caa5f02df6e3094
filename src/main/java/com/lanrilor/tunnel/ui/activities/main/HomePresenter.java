package com.lanrilor.tunnel.ui.activities.main;

import com.lanrilor.tunnel.events.BooleanFlag;
import com.lanrilor.tunnel.app.events.ProfileChangedEvent;
import com.lanrilor.tunnel.events.ProfileFetchResult;
import com.lanrilor.tunnel.app.events.RefreshViewEvent;
import com.lanrilor.tunnel.events.StateTransition;
import com.lanrilor.tunnel.app.events.StatusChangedEvent;
import com.lanrilor.tunnel.events.TunnelEvent;
import com.lanrilor.tunnel.app.events.VpnClientEvent;

/**
 * Presenter contract for the home screen. onStart and onStop must pair up so the EventBus
 * subscription does not leak.
 */
public interface HomePresenter {
    /**
     * Called to change the currently selected profile in the profile list
     */
    void selectProfile(int which);

    /**
     * Moves the view to the next of its possible states on each call:
     * the configuration states, the connection states and the connection errors.
     */
    void cycleViewState();

    /**
     * Clears the test connection result and redraws the view
     */
    void retryConnection();


    /**
     * The EventBus handlers below run on the main thread and redraw the view from the new state.
     */
    void onEventMainThread(TunnelEvent te);

    void onEventMainThread(ProfileFetchResult pfr);

    void onEventMainThread(StateTransition tst);

    void onEventMainThread(BooleanFlag padEvt);

    void onEventMainThread(VpnClientEvent evtNVPNClient);

    void onEventMainThread(RefreshViewEvent evt);

    void onEventMainThread(ProfileChangedEvent evtChangeProfile);

    void onEventMainThread(StatusChangedEvent pca);

    /**
     * Reloads the profiles, requesting a profile update when there are none,
     * and redraws the view.
     */
    void onResume();

    /**
     * Subscribes for event notifications.
     */
    void onStart();

    /**
     * Unsubscribes from event notifications.
     */
    void onStop();
}
