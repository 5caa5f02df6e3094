/*
 * Home screen of the tunnel client, driven by a HomePresenterImpl that calls the HomeView methods
 * here. Each state method sets the tunnel image's color filter, the title and text, and the manual
 * connect button. When profileFound is true, it also enables or disables the slide-up apps panel.
 * refreshView picks a server profile, fills the apps list and sets profileFound, so it decides
 * whether later state calls may touch the panel. SlideLayout callbacks drive the toolbar
 * animations, and activity lifecycle calls are forwarded to the presenter.
 */
package com.lanrilor.tunnel.ui.activities.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.privacy.DialogUtil;
import com.lanrilor.tunnel.common.adapters.ApplicationsAdapter;
import com.lanrilor.tunnel.client.NativeCommandManager;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.common.BaseActivity;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.ui.activities.UnifiedPinActivity;
import com.lanrilor.tunnel.ui.activities.about.AboutActivity;
import com.lanrilor.tunnel.ui.activities.diagnostics.LoggingActivity;
import com.lanrilor.tunnel.ui.view.SlideLayout;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HomeActivity extends BaseActivity implements HomeView
{
    /**
     * Created in onCreate; receives onStart, onResume and onStop, profile selections, retries and
     * view-state cycling.
     */
    private HomePresenter presenter;
    SlideLayout slideLayout;
    View appsLayout;
    Toolbar toolbar;
    View toolbarParent;
    Toolbar appsToolbar;
    View toolbarBackground;
    /**
     * Cached once in initViews and then mutated in onSlide, so the background's height follows the
     * panel offset without re-reading the params.
     */
    FrameLayout.LayoutParams toolbarBackgroundParams;
    /**
     * At most one slide animation runs at a time, because animateToolbarY cancels any running one
     * before starting the next.
     */
    private ValueAnimator toolbarSlideAnimator;
    private ValueAnimator appsToolbarFadeAnimator;

    ImageView tunnelImage;
    TextView homeTitle;
    TextView homeText;
    Button manualButton;
    /**
     * Saturation 0 draws the image in gray and is used for every state except showConnected and
     * showManualVpnDisconnect, which use the full-color filter below.
     */
    ColorMatrixColorFilter grayscaleFilter;
    ColorMatrixColorFilter colorFilter;
    /**
     * Index of the selected profile, written by selectProfileInList and passed to the profiles
     * dialog as the preselected row.
     */
    private int state = 0;

    /**
     * Filled by showProfileList; the profiles menu item is shown only when this holds more than
     * one name.
     */
    private List<String> profileNames;
    private ApplicationsAdapter appListAdapter;
    /**
     * Set to false by refreshView when no profile is found. While it is false, the state methods
     * skip the panel, so the panel stays locked as lockSlide left it.
     */
    private boolean profileFound = true;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why showProfileList checks it before
     * use.
     */
    Menu optionsMenu;

    /**
     * Decides which event the manual button posts. It is set to true by showManualVpnConnect and
     * to false by showManualVpnDisconnect.
     */
    boolean manualConnect = true;

    /**
     * Runs on every onResume, so the PIN screen comes up each time the activity returns while the
     * "AnchorAppLocked" preference is true.
     */
    private void showPinIfLocked()
    {
        if (PreferenceStore.getInstance().getBoolean("AnchorAppLocked", false))
        {
            UnifiedPinActivity.launch(this);
        }
    }

    private void lockSlide()
    {
        slideLayout.setSlideEnabled(false);
        // INVISIBLE hides the panel content but keeps its layout space, unlike GONE.
        appsLayout.setVisibility(View.INVISIBLE);
    }

    private void unlockSlide()
    {
        slideLayout.setSlideEnabled(true);
    }

    private void fadeInAppsToolbar()
    {
        // Listeners are removed before cancel because cancel still fires onAnimationEnd. Without
        // this, a cancelled fade-out would hide the toolbar this fade-in is showing.
        if (appsToolbarFadeAnimator != null && appsToolbarFadeAnimator.isRunning())
        {
            appsToolbarFadeAnimator.removeAllListeners();
            appsToolbarFadeAnimator.cancel();
        }

        // The white background sits behind the toolbar only while the apps panel is open;
        // fadeOutAppsToolbar sets it back to transparent.
        toolbarParent.setBackground(getDrawable(android.R.color.white));
        appsToolbar.setVisibility(View.VISIBLE);
        // The fade always restarts from alpha 0, even if a cancelled fade-out had stopped partway.
        appsToolbar.setAlpha(0);
        appsToolbarFadeAnimator = ValueAnimator.ofFloat(0, 1);
        appsToolbarFadeAnimator.setDuration(150);
        appsToolbarFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                appsToolbar.setAlpha((float) animator.getAnimatedValue());
            }
        });
        // The end listener only calls super; the fade-in leaves the toolbar VISIBLE at alpha 1.
        appsToolbarFadeAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
            }
        });
        appsToolbarFadeAnimator.start();
    }

    /**
     * Runs as the panel starts closing, so the apps toolbar fades from 1 to 0 over 150 ms and is
     * then made INVISIBLE. It also makes the parent background transparent straight away.
     */
    private void fadeOutAppsToolbar()
    {
        if (appsToolbarFadeAnimator != null && appsToolbarFadeAnimator.isRunning())
        {
            appsToolbarFadeAnimator.removeAllListeners();
            appsToolbarFadeAnimator.cancel();
        }

        toolbarParent.setBackground(getDrawable(android.R.color.transparent));
        appsToolbar.setVisibility(View.VISIBLE);
        appsToolbar.setAlpha(1);
        appsToolbarFadeAnimator = ValueAnimator.ofFloat(1, 0);
        appsToolbarFadeAnimator.setDuration(150);
        appsToolbarFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                appsToolbar.setAlpha((float) animator.getAnimatedValue());
            }
        });
        appsToolbarFadeAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // The toolbar is hidden here only if this fade is not superseded. A fade-in that
                // cancels it removes this listener first, so the toolbar stays visible.
                appsToolbar.setVisibility(View.INVISIBLE);
            }
        });
        appsToolbarFadeAnimator.start();
    }

    /**
     * Precondition: appListAdapter must already exist, because the list is given the adapter here;
     * onCreate builds it before calling this method.
     */
    private void initViews()
    {
        slideLayout = findViewById(R.id.slide_layout);
        View homeLayout = findViewById(R.id.home_layout);
        appsLayout = findViewById(R.id.apps_layout);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_display_name));
        // The toolbar is installed as the action bar before configureActionBar runs, so that call
        // sees this toolbar.
        setSupportActionBar(toolbar);
        configureActionBar();

        toolbarParent = findViewById(R.id.toolbar_parent);

        appsToolbar = findViewById(R.id.apps_toolbar);
        appsToolbar.setTitle(getString(R.string.applications));
        appsToolbar.setNavigationIcon(R.drawable.ic_action_down);
        appsToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Collapsing the panel runs the onClosing and then onClosed callbacks below, which
                // fade out the apps toolbar and slide the main toolbar back.
                slideLayout.collapse();
            }
        });

        toolbarBackground = findViewById(R.id.toolbar_background);
        toolbarBackgroundParams = (FrameLayout.LayoutParams) toolbarBackground.getLayoutParams();

        // Opening slides the main toolbar up out of view, and a fully opened panel fades in the
        // apps toolbar. Closing fades the apps toolbar out, and a fully closed panel slides the
        // main toolbar back down.
        slideLayout.setCallback(new SlideLayout.Callback()
        {
            @Override
            public void onClosed()
            {
                showToolbar();
            }

            @Override
            public void onOpened()
            {
                fadeInAppsToolbar();
            }

            @Override
            public void onOpening()
            {
                hideToolbar();
            }

            @Override
            public void onClosing()
            {
                fadeOutAppsToolbar();
            }

            @Override
            public void onSlide(int y)
            {
                // y is the panel offset. For example, y = 120 shows the background at 120 px tall,
                // while y = 0 or less removes it with GONE.
                if (y > 0)
                {
                    toolbarBackground.setVisibility(View.VISIBLE);
                    toolbarBackgroundParams.height = y;
                    toolbarBackground.setLayoutParams(toolbarBackgroundParams);
                }
                else
                {
                    toolbarBackground.setVisibility(View.GONE);
                }
            }
        });

        tunnelImage = findViewById(R.id.tunnel_image);
        homeTitle = findViewById(R.id.home_title);
        homeText = findViewById(R.id.home_text);

        manualButton = findViewById(R.id.manual_button);
        manualButton.setOnClickListener(view -> onManualConnectClicked(view));


        // A saturation of 0 gives grayscale, and a saturation of 1 is the identity matrix, so
        // colors stay unchanged.
        ColorMatrix matrix0 = new ColorMatrix();
        matrix0.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(matrix0);

        ColorMatrix matrix1 = new ColorMatrix();
        matrix1.setSaturation(1);
        colorFilter = new ColorMatrixColorFilter(matrix1);

        RecyclerView recyclerView = findViewById(R.id.applications_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(appListAdapter);

        // The panel gets its content view, the home view behind it, its toolbar and the list, so
        // it can run its slide handling and callbacks on them.
        slideLayout.setViews(appsLayout, homeLayout, appsToolbar, recyclerView);
    }

    /**
     * Connect posts MANUAL_CONNECT only. Disconnect first clears the manual-connection flag in
     * StateStore, then posts MANUAL_DISCONNECT, so the flag is already false when the event is
     * posted.
     */
    private void onManualConnectClicked(View view)
    {
        if (manualConnect)
        {
            VpnLogger.info("HomeActivity: Manual Connect Pressed");
            StateStore.getInstance().getEventSender().postEvent
                            (TunnelEventsContract.obtain(TunnelEventsContract.EventType.MANUAL_CONNECT));
        }
        else
        {
            VpnLogger.info("HomeActivity: Manual Disconnect Pressed");
            StateStore.getInstance().setIsManualConnectionActive(false);
            StateStore.getInstance().getEventSender().postEvent
                            (TunnelEventsContract.obtain(TunnelEventsContract.EventType.MANUAL_DISCONNECT));
        }
    }

    /**
     * The row position is passed to the presenter, and the method returns true for every
     * selection.
     */
    private boolean onProfileSelected(MaterialDialog dialog, View itemView, int position, CharSequence text)
    {
        presenter.selectProfile(position);
        return true;
    }

    /**
     * The toolbar first jumps to y1, so a reversed animation starts from the new origin instead of
     * the cancelled one's position. It then moves to y2 over 150 ms. For a 56 px toolbar, hiding
     * goes from 0 to -56.
     */
    private void animateToolbarY(int y1, int y2)
    {
        if (toolbarSlideAnimator != null && toolbarSlideAnimator.isRunning())
        {
            toolbarSlideAnimator.removeAllListeners();
            toolbarSlideAnimator.cancel();
        }

        toolbar.setY(y1);
        toolbarSlideAnimator = ValueAnimator.ofFloat(y1, y2);
        toolbarSlideAnimator.setDuration(150);
        toolbarSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                toolbar.setY((float) animator.getAnimatedValue());
            }
        });
        toolbarSlideAnimator.start();
    }

    private void showToolbar()
    {
        // The distance comes from the current height, so a toolbar that has not been laid out yet
        // (height 0) does not move.
        animateToolbarY(-toolbar.getHeight(), 0);
    }

    private void hideToolbar()
    {
        animateToolbarY(0, -toolbar.getHeight());
    }

    /**
     * The message comes from the caller's resource id. When a profile exists, the panel stays
     * usable and the manual button is hidden.
     */
    @Override
    public void showDisconnected(int messageResId)
    {
        if (profileFound)
        {
            slideLayout.setSlideEnabled(true);
            appsLayout.setVisibility(View.VISIBLE);
        }
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setText(R.string.state_disconnected);
        homeText.setText(messageResId);
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    /**
     * Disables the panel, but only when a profile was found; otherwise refreshView has already
     * locked it.
     */
    @Override
    public void showNoAppsConfigured()
    {
        if (profileFound)
        {
            appsLayout.setVisibility(View.INVISIBLE);
            slideLayout.setSlideEnabled(false);
        }
        homeTitle.setText(R.string.str_act_home_no_managed_apps_title);
        homeText.setText(R.string.str_act_home_contact_admin_desc);
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    @Override
    public void showConnecting()
    {
        if (profileFound)
        {
            slideLayout.setSlideEnabled(true);
            appsLayout.setVisibility(View.VISIBLE);
        }
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setText(R.string.state_connecting);
        homeText.setText("");
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    @Override
    public void showDisconnecting()
    {
        if (profileFound)
        {
            slideLayout.setSlideEnabled(true);
            appsLayout.setVisibility(View.VISIBLE);
        }
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setText(R.string.state_disconnecting);
        homeText.setText("");
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    /**
     * Only stores the index for the next profiles dialog; nothing on screen changes.
     */
    @Override
    public void selectProfileInList(int position)
    {
        state = position;
    }

    /**
     * Always shows the connection-available text and hides the manual button, whatever the
     * argument. When the argument is false, it also starts the FSM service with its notification
     * text.
     */
    @Override
    public void setConnectButtonVisible(boolean visible)
    {
        if (profileFound)
        {
            slideLayout.setSlideEnabled(true);
            appsLayout.setVisibility(View.VISIBLE);
        }
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setText(R.string.str_act_home_connection_available_title);
        homeText.setText(R.string.str_act_home_connection_available_desc);
        if (!visible)
        {
            GeneralUtil.startFsmService(getString(R.string.noti_tunnel_fsm_service_text));
        }
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    /**
     * Always shows the no-internet text; the argument only decides whether the panel can slide and
     * whether it is shown.
     */
    @Override
    public void setConnectEnabled(boolean enabled)
    {
        if (profileFound)
        {
            slideLayout.setSlideEnabled(enabled);
            appsLayout.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setText(R.string.str_act_home_no_internet_title);
        homeText.setText(R.string.str_act_home_no_internet_desc);
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    @Override
    public void showNotEnrolled()
    {
        if (profileFound)
        {
            appsLayout.setVisibility(View.INVISIBLE);
            slideLayout.setSlideEnabled(false);
        }
        homeTitle.setText(R.string.str_act_home_not_configured_title);
        homeText.setText(R.string.str_act_home_not_configured_desc);
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    /**
     * Swaps the title and text for the connect button, styled white on the connect background, and
     * makes the next button press post MANUAL_CONNECT.
     */
    @Override
    public void showManualVpnConnect()
    {
        manualConnect = true;
        if (profileFound)
        {
            slideLayout.setSlideEnabled(true);
            appsLayout.setVisibility(View.VISIBLE);
        }
        tunnelImage.setColorFilter(grayscaleFilter);
        manualButton.setVisibility(View.VISIBLE);
        manualButton.setText(getString(R.string.manual_connect));
        manualButton.setBackground(getDrawable(R.drawable.connect_button));
        manualButton.setTextColor(getColor(R.color.white));
        homeTitle.setVisibility(View.GONE);
        homeText.setVisibility(View.GONE);
    }

    @Override
    public void showNoAppsInstalled()
    {
        if (profileFound)
        {
            appsLayout.setVisibility(View.VISIBLE);
            slideLayout.setSlideEnabled(true);
        }
        homeTitle.setText(R.string.str_act_home_no_apps_install_title);
        homeText.setText(R.string.str_act_home_no_apps_install_desc);
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    /**
     * Looks up the user-selected profile first, then the selected profile. The outcome sets
     * profileFound and the list shown in the apps panel.
     */
    @Override
    public void refreshView()
    {
        String profileId = StateStore.getInstance().getUserSelectedProfileId();
        NativeServerConfig profile = StateStore.getInstance().getVpnProfilesManager().getServerConfig
            (profileId);
        // Falls back to the selected profile when the user-selected id has no profile. This
        // includes a null or stale id, as far as getServerConfig returns null for it.
        if (profile == null)
        {
            profileId = StateStore.getInstance().getSelectedProfileId();
            profile = StateStore.getInstance().getVpnProfilesManager().getServerConfig
                (profileId);
        }

        // With no profile, the list is emptied and the panel locked. Setting profileFound to false
        // keeps later state calls from reopening the panel.
        if (profile == null)
        {
            VpnLogger.error("HomeActivity: Profile Not Found");
            appListAdapter.clearPackages();
            profileFound = false;
            lockSlide();
        }
        else if (profile.getIsFullDevice())
        {
            VpnLogger.debug("HomeActivity: Slide layout for Full device");
            profileFound = true;
            unlockSlide();
            List<String> FullDeviceApps = new ArrayList<>
                (GeneralUtil.getInstalledPackages());
            Set<String> DisallowedApps = PreferenceStore.getInstance().getStringSet("DisallowAppsList");
            VpnLogger.debug("Disallow Apps " + DisallowedApps);
            if (DisallowedApps != null)
            {
                FullDeviceApps.removeAll(DisallowedApps);
            }
            VpnLogger.debug("Set Apps Data for Full device" + FullDeviceApps);
            appListAdapter.setPackages(FullDeviceApps);
        }
        else
        {
            VpnLogger.debug("Set Apps Data " + profile.getAllowlistedPackagesList());
            profileFound = true;
            unlockSlide();
            // Copies the allowlist into a new list, so the adapter does not receive the profile's
            // own list instance.
            List<String> perAppModeApps = new ArrayList<>(profile.getAllowlistedPackagesList());
            appListAdapter.setPackages(perAppModeApps);
        }
    }

    /**
     * The two configuration errors open an explanatory dialog. The listed connection errors ask
     * the presenter to retry, and any other error code does nothing here.
     */
    @Override
    public void showError(TunnelEventsContract.ErrorCode errorCode)
    {
        switch (errorCode)
        {
            case INVALID_SERVER_CONFIG_IN_PER_APP_MODE:
                DialogUtil.showDialogFromResources(this, R.string.dialog_server_in_per_app_title, R.string.dialog_server_in_per_app_text);
                break;
            case SERVER_NOT_SOCKS5:
                DialogUtil.showDialogFromResources(this, R.string.dialog_server_not_socks5_title, R.string.dialog_server_not_socks5_text);
                break;
            case CONNECTION_TIMEOUT:
            case CONNECTION_REFUSED:
            case HOST_UNREACHABLE:
            case PORT_UNREACHABLE:
            case UNKNOWN_HOST:
            case UNKNOWN:
            case INVALID_ARGUMENT:
            case SSL_EXCEPTION:
                presenter.retryConnection();
                break;
        }
    }

    /**
     * The only state besides manual disconnect that shows the image in full color.
     */
    @Override
    public void showConnected()
    {
        if (profileFound)
        {
            slideLayout.setSlideEnabled(true);
            appsLayout.setVisibility(View.VISIBLE);
        }
        tunnelImage.setColorFilter(colorFilter);
        homeTitle.setText(R.string.str_act_home_connected_title);
        homeText.setText(R.string.str_act_home_connected_desc);
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }

    /**
     * While the panel is expanded, back collapses it; only with the panel closed does back go to
     * the default handling.
     */
    @Override
    public void onBackPressed()
    {
        if (slideLayout != null && slideLayout.isExpanded())
        {
            slideLayout.collapse();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On phones, as marked by the is_phone resource, the screen is locked to portrait before
        // the layout is set.
        if (this.getResources().getBoolean(R.bool.is_phone))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.act_home);

        // The list, adapter and presenter are created before initViews, which attaches the adapter
        // to the list.
        profileNames = new ArrayList<>();
        appListAdapter = new ApplicationsAdapter(this, new ArrayList<String>());
        presenter = new HomePresenterImpl(this);

        initViews();
        VpnLogger.info("HomeActivity.onCreate() " + DialogUtil.getDisplayInfo(this));
    }

    /**
     * The menu is kept for showProfileList. The profiles item gets the same visibility rule (more
     * than one name), whichever of the two runs first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.act_home_menu, menu);
        VpnLogger.debug("HomeActivity: profile onCreateOptionsMenu " + profileNames);
        menu.findItem(R.id.act_home_menu_profiles).setVisible(profileNames.size() > 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                slideLayout.collapse();
                return true;

            case R.id.act_home_menu_profiles:
                slideLayout.collapse();
                // The panel collapses before the dialog opens, and the dialog preselects the
                // stored index in state.
                DialogUtil.showProfilesDialog(this, profileNames, (dialog, itemView, position, text) -> onProfileSelected(dialog, itemView, position, text), state);
                return true;

            case R.id.act_home_menu_logging:
                LoggingActivity.start(this);
                return true;

            case R.id.act_home_menu_notif:
                DialogUtil.showFsmNotificationDialog(this);
                return true;

            case R.id.act_home_menu_fsm:
                DialogUtil.showFsmEventsDialog(this);
                return true;

            case R.id.act_home_menu_privacy:
                StateStore.getInstance().getPrivacyUtil().showPrivacyScreen();
                return true;

            case R.id.act_home_menu_about:
                AboutActivity.start(this);
                return true;

            case R.id.act_home_menu_cycle_ui:
                presenter.cycleViewState();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The privacy item is shown unless the "DisplayPrivacyDialog" preference is false; a
        // missing preference counts as true.
        menu.findItem(R.id.act_home_menu_privacy).setVisible(PreferenceStore.getInstance().getBoolean("DisplayPrivacyDialog", true));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        presenter.onResume();
        showPinIfLocked();
        // Resets the toolbars to the closed-panel look on every resume, whatever state a previous
        // animation left them in.
        appsToolbar.setVisibility(View.INVISIBLE);
        toolbar.setY(0);
        if (PreferenceStore.getInstance().getBoolean("ShowDataUsage",
                false))
        {
            // A failed data-usage update is logged and reported, then swallowed, so resume goes
            // on.
            try
            {
                NativeCommandManager.getInstance().doUpdateDataUsage();
            }
            catch (Exception e)
            {
                VpnLogger.errorWithException("HomeActivity: Failed to " +
                        "doUpdateDataUsage()", e);
                VpnLogger.reportException(e);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        presenter.onStop();
    }

    /**
     * Shows the disconnect button, styled pine on the disconnect background, with the image in
     * color, and makes the next button press post MANUAL_DISCONNECT.
     */
    @Override
    public void showManualVpnDisconnect()
    {
        manualConnect = false;
        if (profileFound)
        {
            slideLayout.setSlideEnabled(true);
            appsLayout.setVisibility(View.VISIBLE);
        }
        tunnelImage.setColorFilter(colorFilter);
        manualButton.setVisibility(View.VISIBLE);
        manualButton.setText(getString(R.string.manual_disconnect));
        manualButton.setBackground(getDrawable(R.drawable.disconnect_button));
        manualButton.setTextColor(getColor(R.color.pine));
        homeTitle.setVisibility(View.GONE);
        homeText.setVisibility(View.GONE);
    }

    /**
     * The shared list is replaced in place. If the menu is not created yet, onCreateOptionsMenu
     * applies the visibility rule later.
     */
    @Override
    public void showProfileList(List<String> profileList)
    {
        profileNames.clear();
        profileNames.addAll(profileList);
        if (null != optionsMenu)
            optionsMenu.findItem(R.id.act_home_menu_profiles).setVisible(profileNames.size() > 1);
    }

    /**
     * Same panel handling as showNotEnrolled, but with the contact-admin description instead of
     * the not-configured one.
     */
    @Override
    public void showNoProfile()
    {
        if (profileFound)
        {
            appsLayout.setVisibility(View.INVISIBLE);
            slideLayout.setSlideEnabled(false);
        }
        homeTitle.setText(R.string.str_act_home_not_configured_title);
        homeText.setText(R.string.str_act_home_contact_admin_desc);
        tunnelImage.setColorFilter(grayscaleFilter);
        homeTitle.setVisibility(View.VISIBLE);
        homeText.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);
    }
}
