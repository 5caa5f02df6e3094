/*
 * Base class for the app's activities. In onCreate it closes the activity when the package trust
 * check fails, then configures the support action bar. Between onStart and onStop the activity is
 * registered on the default EventBus, so the onEventMainThread handlers run on the main thread
 * only while it is started. ErrorEvents are passed to the overridable showError, PIN requests
 * switch to the PIN screen, and UI refresh events are left for subclasses.
 */
package com.lanrilor.tunnel.common;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.events.ErrorEvent;
import com.lanrilor.tunnel.app.events.PinRequiredEvent;
import com.lanrilor.tunnel.app.events.UiRefreshEvent;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.ui.activities.UnifiedPinActivity;
import com.lanrilor.util.PackageTrustCache;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Shows only the title, hiding the home and up affordances; it does nothing when the theme
     * provides no support action bar.
     */
    protected void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        }
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for package integrity
        if (!new PackageTrustCache().isImplicitTrusted(this.getPackageName(), this.getPackageManager())) {
            // Closes the activity when PackageTrustCache does not treat this package as implicitly
            // trusted.
            finish();
        }

        configureActionBar();
    }

    //listen for `ErrorEvent` in MainThread using EventBus
    public void onEventMainThread(ErrorEvent errorEvent) {
        showError(errorEvent.getErrorCode());
    }

    /**
     * The default does nothing, so a subclass that does not override it drops ErrorEvents without
     * any effect.
     */
    public void showError(TunnelEventsContract.ErrorCode errorCode) {
        // Should be implemented in derived class.
    }

    @Override
    protected void onStart() {
        super.onStart();
        //register as an `EventBus` event
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //unregister as an `EventBus` event
        EventBus.getDefault().unregister(this);
    }

    //listen for `PinRequiredEvent` in MainThread using EventBus
    public void onEventMainThread(PinRequiredEvent pinRequiredEvent) {
        // The PIN screen is started from this activity, which then finishes so it is not left
        // below the PIN screen.
        UnifiedPinActivity.launch(this);
        finish();
    }

    public void onEventMainThread(UiRefreshEvent uiRefreshEvent) {
        //To be implemented in Inherited Classes
    }
}
