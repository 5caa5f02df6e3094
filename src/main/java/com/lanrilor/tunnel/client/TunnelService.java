/*
 * Runs the VPN interface for the tunnel client, keeps a foreground notification while no tunnel is
 * up, and passes lifecycle, timer and broadcast signals into a TunnelStateMachine as events. The
 * state machine calls back through the TunnelFsmContext methods to ask for permission checks,
 * start or stop sessions on the shared thread pool, and schedule retries. Clients bound through
 * TunnelBinder call establishTunnel to build the interface from a NativeTunnelConfig, which
 * buildTunnelConfig fills from preferences and the selected profile, then protect their sockets
 * and later call cleanupTunnel. onCreate must run first, because it creates the retry timer,
 * receivers, timers and binder that the other methods use without null checks.
 */
package com.lanrilor.tunnel.client;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.security.KeyChain;
import android.system.OsConstants;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.events.StateTransition;
import com.lanrilor.tunnel.events.ProfileUpdate;
import com.lanrilor.tunnel.events.ErrorEvent;
import com.lanrilor.tunnel.app.events.ManualVpnStateEvent;
import com.lanrilor.tunnel.app.events.NotificationHiddenEvent;
import com.lanrilor.tunnel.app.events.NetworkRefreshEvent;
import com.lanrilor.tunnel.client.fsm.NotificationConnectReceiver;
import com.lanrilor.tunnel.client.fsm.NotificationPrivacyReceiver;
import com.lanrilor.tunnel.client.fsm.RestrictionsChangedReceiver;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.client.fsm.TunnelFsmContext;
import com.lanrilor.tunnel.client.fsm.TunnelStarter;
import com.lanrilor.tunnel.client.fsm.ConnectivityChecker;
import com.lanrilor.tunnel.client.fsm.EnrollmentChecker;
import com.lanrilor.tunnel.client.fsm.ServerConnectionTester;
import com.lanrilor.tunnel.client.fsm.TunnelStateMachine;
import com.lanrilor.tunnel.client.fsm.ConnectFailureNotification;
import com.lanrilor.tunnel.client.fsm.ComplianceFailureNotifier;
import com.lanrilor.tunnel.client.knox.KnoxVpnService;
import com.lanrilor.tunnel.client.knox.KnoxSocketService;
import com.lanrilor.tunnel.client.knox.ClientSessionTask;
import com.lanrilor.tunnel.common.ConnectivityUpdateReceiver;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.NativeTunnelConfig;
import com.lanrilor.tunnel.model.Subnet;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.sdk.SdkInitTask;
import com.lanrilor.tunnel.ui.activities.KeyChainActivity;
import com.lanrilor.tunnel.ui.activities.PermissionActivity;
import com.lanrilor.tunnel.ui.activities.SplashActivity;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.NetworkUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;
import com.lanrilor.tunnel.util.timer.IRetryTimerTask;
import com.lanrilor.tunnel.util.timer.ExponentialBackOffTimer;
import com.lanrilor.tunnel.util.timer.RunnableTimerTask;
import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;

import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Service that creates and manages the Tunnel VPN interface
 * and provides the TunnelBinder to bound clients.
 */
public class TunnelService extends VpnService implements IRetryTimerTask, TunnelFsmContext, TunnelStateMachine.StateChangeListener {

    /**
     * Set once createNotificationChannel has registered the channel, so later foreground calls
     * skip registering it again.
     */
    private boolean channelCreated;
    private Timer permissionTimer;
    /**
     * True between startForegroundWith and stopForegroundService; updateNotification and the
     * manual VPN handler use it to decide whether to post, promote or demote the notification.
     */
    private boolean serviceForeground;
    private Runnable permissionRunnable;

    private Timer manualVpnTimeoutTimer;
    private Runnable manualVpnTimeoutRunnable;

    /**
     * Each TimerTask field keeps the task that is currently pending, so rescheduling can cancel it
     * first and only one delayed event of each kind is ever queued.
     */
    private TimerTask permissionTask;
    private TimerTask manualVpnTimeoutTask;

    private NotificationDeleteReceiver deleteReceiver;


    /**
     * Text of the foreground notification; it starts from a string resource in onCreate and is
     * replaced by the profile name on each ProfileUpdate, so a later makeServiceForeground shows
     * the latest name.
     */
    private String notificationText;
    /**
     * Set when a NotificationHiddenEvent arrives and cleared by startForegroundWith; while it is
     * true, updateNotification does not post a plain notification on a background service.
     */
    private boolean notificationHidden;

    /**
     * The state machine gets this service as its context and state listener, plus checkers for
     * network and enrollment and the helpers that test the server and show failure notifications;
     * all events reach it through dispatchEvent.
     */
    private TunnelStateMachine stateMachine = new TunnelStateMachine(StateStore.getInstance(), this, Looper.getMainLooper(), this,
            new ConnectivityChecker() {
                @Override
                public boolean isNetworkAvailable() {
                    return NetworkUtil.isNetworkConnected();
                }
            },
            new EnrollmentChecker() {
                @Override
                public boolean isEnrolled() throws LanriLorSDKException {
                    // A Knox install counts as enrolled without asking the SDK; otherwise a
                    // missing SDK manager yields false and the SDK's own check may throw
                    // LanriLorSDKException to the state machine.
                    if (Application.isInstalledInKnox()) {
                        return true;
                    }
                    SDKManager sdkManager = BaseSdkApplication.getInstance().getSdkManager();
                    if(sdkManager == null){
                        return false;
                    }
                    return sdkManager.isEnrolled();
                }
            }, this, new ServerConnectionTester(this), new ConnectFailureNotification(this), new ComplianceFailureNotifier(this));


    /**
     * Created in onCreate; enterIdle, isPreparing, resetState and onDestroy call it without a null
     * check, so they depend on onCreate having run.
     */
    private ExponentialBackOffTimer retryTimer = null;


    /**
     * Listens on the local broadcast action "NotificationBroadcastReceiver"; only intents whose
     * networkAvailable extra is true are passed on, so a false or missing extra is ignored.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean networkAvailable = intent.getBooleanExtra("networkAvailable",false);
            if(networkAvailable) {
                invokeConnectivityUpdate(intent);
            }
        }
    };

    /**
     * Called by the state machine on entering idle, so no retry alarm fires after the tunnel has
     * gone idle.
     */
    @Override
    public void enterIdle() {
        VpnLogger.debug("TunnelService: Timer stopped.");
        retryTimer.stop();

    }


    private ApplicationsMonitor applicationsMonitor = null;


    private ConnectivityUpdateReceiver connectivityReceiver = null;
    private NotificationConnectReceiver notificationConnectReceiver = null;
    private RestrictionsChangedReceiver restrictionsReceiver = null;
    private NotificationPrivacyReceiver notificationPrivacyReceiver = null;
    private LocaleChangeReceiver localeChangeReceiver = null;

    /**
     * Non-null only while an interface from establish() is open; cleanupParcelFd closes and clears
     * it, and notification handlers use it to tell whether a tunnel is up.
     */
    private ParcelFileDescriptor tunnelDescriptor = null;
    private VpnService.Builder vpnBuilder = null;
    private TunnelBinder tunnelBinder = null;


    /**
     * Allows the address families that match the given IP mode
     * (0 = dual stack, 1 = IPv4, 2 = IPv6).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void configureAddressFamily(VpnService.Builder builder,int iPMode) {
        VpnLogger.debug("TunnelService: Check for the address family to be allowed");
        VpnLogger.debug("TunnelService: Configuring the address family");
        // Mode 0 allows both families, 1 only IPv4 and 2 only IPv6; a family left out is blocked
        // by the platform when the interface has no address for it, and any other mode value
        // allows neither.
        if (iPMode == 1 || iPMode == 0) {
            VpnLogger.debug("TunnelService: Allowing AF_INET");
            builder.allowFamily(OsConstants.AF_INET);
        }
        if (iPMode == 2 || iPMode == 0) {
            VpnLogger.debug("TunnelService: Allowing AF_INET6");
            builder.allowFamily(OsConstants.AF_INET6);
        }
    }

    /**
     * @see TunnelService.TunnelBinder#cleanupTunnel()
     */
    private void cleanupParcelFd() {
        VpnLogger.debug("TunnelService::cleanupParcelFD()");
        // Closing failures are only logged, and the field is cleared in any case so a later
        // establish starts fresh.
        if (tunnelDescriptor != null) {
            try {
                VpnLogger.debug("TunnelService::cleanupParcelFD() Closing Descriptor");
                tunnelDescriptor.close();
            } catch (Exception e) {
                VpnLogger.debugWithException("TunnelService::cleanupParcelFD() threw exception:" + e.getMessage(), e);
            }
            tunnelDescriptor = null;
        }
        // With the tunnel gone the service goes back to the foreground with its notification,
        // unless manual VPN is enabled, where no notification is shown.
        if (!isManualVpnEnabled()) {
            makeServiceForeground();
        }
    }

    private void createNotificationChannel(){
        VpnLogger.debug("TunnelService: createNotificationChannel");
        // Notification channels exist only from Android O, so on older versions this returns
        // without touching channelCreated.
        if (!GeneralUtil.isAndroidOOrAbove()) {
            VpnLogger.debug("TunnelService: createNotificationChannel Android version below threshold (Android O)");
            return;
        }
        VpnLogger.debug("TunnelService: createNotificationChannel after acquiring lock");
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = getResources().getString(R.string.noti_tunnel_channel_service_name);
        String description = getResources().getString(R.string.noti_tunnel_channel_service_desc);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("VMwareTunnelService", name, importance);
        channel.setDescription(description);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        notificationManager.createNotificationChannel(channel);
        // Marks the channel as registered so makeServiceForeground creates it only once per
        // service instance.
        channelCreated = true;
    }

    /**
     * Demotes the service from the foreground on Android O and above only; with hideNotifiction
     * true the foreground notification is removed, with false it stays visible.
     */
    protected void makeServiceBackground( boolean hideNotifiction) {
        VpnLogger.debug("TunnelService: makeServiceBackground");
        synchronized (TunnelService.this) {
            VpnLogger.debug("TunnelService: makeServiceBackground after acquiring lock");
            if (GeneralUtil.isAndroidOOrAbove()){
                stopForegroundService(hideNotifiction);
            }
            else {
                VpnLogger.debug("TunnelService: makeServiceBackground: Android OS Version is below O");
            }
        }
    }

    /**
     * Clears serviceForeground before stopForeground so the flag matches the service state for the
     * notification handlers.
     */
    private void stopForegroundService(boolean hideNotifiction) {
        serviceForeground=false;
        stopForeground(hideNotifiction);
    }

    /**
     * Posts the foreground notification on Android O and above, holding the service lock so it
     * cannot interleave with makeServiceBackground.
     */
    protected void makeServiceForeground() {
        VpnLogger.debug("TunnelService: makeServiceForeground");
        if (!GeneralUtil.isAndroidOOrAbove()) {
            VpnLogger.debug("TunnelService: makeServiceForeground: Android OS version is below O");
            return;
        }
        synchronized (TunnelService.this) {
            VpnLogger.debug("TunnelService: makeServiceForeground after acquiring lock");
            // The channel must exist before a notification can be built for its id, so it is
            // created lazily here.
            if(!channelCreated) {
                createNotificationChannel();
            }
            try {
                // Tapping the notification opens SplashActivity; FLAG_UPDATE_CURRENT reuses the
                // same PendingIntent for request code 0 and refreshes its extras.
                Intent launchBroker = new Intent(this, SplashActivity.class);
                android.app.PendingIntent pendingBrokerLaunchIntent =
                        android.app.PendingIntent.getActivity(this, 0, launchBroker, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(getApplicationContext(), "VMwareTunnelService")
                        .setContentText(notificationText)
                        .setStyle(new Notification.BigTextStyle().bigText(notificationText))
                        .setSmallIcon(R.drawable.ic_tunnel_notification)
                        .setContentIntent(pendingBrokerLaunchIntent)
                        .build();
                // A NullPointerException or a missing resource is logged and the service stays in
                // its current foreground state instead of crashing.
                startForegroundWith(notification);
            } catch (NullPointerException e) {
                VpnLogger.errorWithException("TunnelService: makeServiceForeground: Got an Exception", e);
            } catch (Resources.NotFoundException e) {
                VpnLogger.errorWithException("TunnelService: makeServiceForeground: Res.NotFoundException", e);
                VpnLogger.reportException(e);
            }
        }

    }

    /**
     * Uses notification id 404, the same id updateNotification posts to, so both paths replace one
     * notification; it also resets notificationHidden, since a fresh foreground notification is
     * visible again.
     */
    private void startForegroundWith(Notification notification) {
        serviceForeground = true;
        notificationHidden = false;
        startForeground(404, notification);
    }

    /**
     * Creates the VPN interface and returns the FD, or a negative error code
     */
    private int establishTunnel(NativeTunnelConfig tunConfig, NativeServerConfig selectedProfile) {
        VpnLogger.debug("TunnelService: Establishing tunnel: " + tunConfig);

        // The result is the interface fd on success, or a code: -1 for a null config or a builder
        // exception, -2 when the profile has no allowlist, -3 when no allowlisted app is
        // installed, -4 when establish() returns null.
        int socketFd = -1;
        if (tunConfig == null) {
            return socketFd;
        }
        try {
            // The IPv4 tunnel address is set up with a single-host mask; the IPv6 address below
            // uses a fixed prefix length of 64.
            Subnet localSubnet = new Subnet(tunConfig.getIPAddress(), "255.255.255.255");
            vpnBuilder = new VpnService.Builder();
            if(tunConfig.getIPMode() == 1 || tunConfig.getIPMode() == 0) {
                vpnBuilder.addAddress(localSubnet.getAddress(), localSubnet.getPrefixLength());
            }
            if(tunConfig.getIPMode() == 2 || tunConfig.getIPMode() == 0) {
                vpnBuilder.addAddress(tunConfig.getIP6Address(), 64);
            }
            VpnLogger.debug("Local Tun IP - " + localSubnet.getAddress());
            // add search domains
            if (!tunConfig.getDnsSearchDomains().isEmpty()) {
                Iterator<String> domainIterator = tunConfig.getDnsSearchDomains().iterator();
                String domain;
                while (domainIterator.hasNext()) {
                    domain = domainIterator.next();
                    VpnLogger.info("Adding the search domain " + domain + " to the interface");

                    // Invalid search domains are skipped, and a builder failure on one domain is
                    // logged so the remaining domains are still added.
                    if(GeneralUtil.isValidSearchDomain(domain)) {
                        try {
                            vpnBuilder.addSearchDomain(domain);
                        } catch (Exception e) {
                            VpnLogger.errorWithException("Failed to add search domain: " + domain + " " + e.getMessage(), e);
                        }
                    }

                }
            }

            for (String dnsServerAddr : tunConfig.getDnsServerAddresses()) {
                if ((dnsServerAddr != null) && (dnsServerAddr.length() >0)) {
                    if (NetworkUtil.isLoopbackAddress(dnsServerAddr) || dnsServerAddr.trim().contentEquals("0.0.0.0")) {
                        vpnBuilder.addDnsServer(tunConfig.getGateway());
                    }
                    else {
                        VpnLogger.debug("TunnelService: Adding DNS Server: " + dnsServerAddr);
                        try {
                            vpnBuilder.addDnsServer(dnsServerAddr);
                        } catch (IllegalArgumentException e) {
                            VpnLogger.debugWithException("TunnelService: Attempted to add invalid DNS server " + dnsServerAddr, e);
                        }
                    }
                }
            }

            // configStatus stays 0 unless the per-app filtering below reports a problem.
            vpnBuilder.setMtu(tunConfig.getMTU());
            int configStatus = 0;
            // From Android Q the interface is marked unmetered, so its traffic is not treated as
            // metered.
            if(GeneralUtil.isAndroidQOrAbove()) {
            	vpnBuilder.setMetered(false);
            }
            VpnLogger.debug("TunnelService: Passing all the traffic of apps through Tunnel");

            if(tunConfig.getIPMode() == 1 || tunConfig.getIPMode() == 0){
                vpnBuilder.addRoute("0.0.0.0", 0);
            }

            if(tunConfig.getIPMode() == 2 || tunConfig.getIPMode() == 0){
                vpnBuilder.addRoute("::", 0);
            }

            configureAddressFamily(vpnBuilder, tunConfig.getIPMode());
            // On a Knox install the session is named after the profile UID; otherwise a fixed
            // string resource is used.
            if(Application.isInstalledInKnox()) {
                vpnBuilder.setSession(selectedProfile.getProfileUID());
            }
            else {
                vpnBuilder.setSession(getResources().getString(R.string.tunnel_session));
            }


            // True only when the app is profile or device owner and the profile asks for both
            // always-on and lockdown.
            boolean hasOEMSetAutoVpnFlag = Application.isProfileOrDeviceOwner() &&  selectedProfile.getEnableAlwaysOnVPN() &&  selectedProfile.getLockdown();
            // The platform builder rejects mixing allowed and disallowed apps, so exactly one
            // branch applies: full device uses the stored disallow list, owner lockdown filters no
            // apps, and every other profile needs an allowlist.
            if(selectedProfile.getIsFullDevice()) {
                StateStore.getInstance().getPackageUidInfoManager().updateUidInfo(BaseSdkApplication.getAppContext(), null);
                Set<String> apps = PreferenceStore.getInstance().getStringSet("DisallowAppsList");
                if(apps != null && !apps.isEmpty()){
                    setDisallowlistedPackages(vpnBuilder, apps);
                }
            }
            else if(hasOEMSetAutoVpnFlag){
                // In the owner lockdown case only the UID info is refreshed; no app is added to
                // the builder, so all apps go through the tunnel.
                StateStore.getInstance().getPackageUidInfoManager().updateUidInfo(BaseSdkApplication.getAppContext(), selectedProfile.getAllowlistedPackagesList());
            }


            else {
                // Example: an allowlist of three packages where none is installed makes
                // updateUidInfo return 0 and the method return -3; an empty or null allowlist
                // gives -2.
                if (selectedProfile.getAllowlistedPackagesList() != null && !selectedProfile.getAllowlistedPackagesList().isEmpty()) {
                    if(StateStore.getInstance().getPackageUidInfoManager().updateUidInfo(BaseSdkApplication.getAppContext(), selectedProfile.getAllowlistedPackagesList()) == 0){
                        VpnLogger.debug("TunnelService: No white listed applications are installed in the device.");
                        return -3;
                    }
                    else{
                        configStatus = setAllowlistedPackages(vpnBuilder, selectedProfile);
                    }
                } else {
                    VpnLogger.debug("TunnelService: No white listed applications.");
                    configStatus = -2;
                }
            }

            // Any non-zero status ends here, before establish(), so no interface is created for an
            // unusable app filter.
            if (configStatus != 0) {
                VpnLogger.error("TunnelService: Error while configuring tunnel socket, error: " + configStatus);
                return configStatus;
            }

            // establish() returns null if the app is not prepared or the VPN was revoked
            ParcelFileDescriptor pfd = vpnBuilder.establish();
            // The descriptor is stored even when null, which leaves tunnelDescriptor null and
            // keeps the service treated as having no tunnel.
            tunnelDescriptor = pfd;

            if (pfd != null) {
                socketFd = pfd.getFd();

                VpnLogger.debug("TunnelService: Got Sock FD: " + socketFd);
                BasicTunnelLogs.getInstance().info("VPN Interface created");

                // The interface fd itself is protected, then the foreground notification is
                // removed because a tunnel is now up.
                protect(socketFd);
                makeServiceBackground(true);
            } else {
                // -4 marks that the builder was valid but the system refused to create the
                // interface.
                socketFd = -4;
                VpnLogger.error("TunnelService:: Unable to get Socket FD");
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            VpnLogger.errorWithException("GetTunnelSocket: Got an exception while trying to get tunnel socket. Exc: " + e, e);
        }

        return socketFd;
    }

    /**
     * Explicitly invokes the ConnectivityUpdateReceiver with a connectivity change intent.
     */
    private void invokeConnectivityUpdate(Intent v){
        // Builds a fresh CONNECTIVITY_CHANGE intent and calls the receiver directly on the calling
        // thread; connectivityReceiver is set in onCreate, so this must not run before it.
        VpnLogger.info("Explicitly invoking ConnectivityUpdateReceiver");
        Intent intent = new Intent().setAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Only the logging flag is copied from the incoming intent; the networkAvailable extra is
        // not passed on.
        if(v.getBooleanExtra("logToCrittercism",false)){
            intent.putExtra("logToCrittercism",true);
        }
        connectivityReceiver.onReceive(BaseSdkApplication.getAppContext(), intent);
    }

    /**
     * Returns the same intent as buildPrepareIntent: null when the app already holds VPN consent,
     * otherwise an activity intent that asks the user.
     */
    public static Intent getPermissionIntent() {
        return buildPrepareIntent();
    }

    public static Intent buildPrepareIntent() {
        // On a Knox install, prepare is given an object built from the selected profile id instead
        // of the plain application context.
        if ( Application.isInstalledInKnox() ) {
            String selectedProfileUid = StateStore.getInstance().getSelectedProfileId();
            VpnLogger.debug("Knox: Preparing Intent (" + selectedProfileUid + ")");
            com.samsung.android.knox.net.vpn.serviceprovider.a ksvp = new com.samsung.android.knox.net.vpn.serviceprovider.a(BaseSdkApplication.getAppContext());
            ksvp.setGenericVpnParams(selectedProfileUid, true);
            ksvp.enableMetaData(false);
            return VpnService.prepare(ksvp);
        }
        else {
            return VpnService.prepare(BaseSdkApplication.getAppContext());
        }
    }

    /**
     * protect keeps the fd's traffic out of the VPN, so the tunnel's own server connection does
     * not loop back into the interface; the result is logged and returned.
     */
    private boolean protectFd(int fd) {
        boolean retval = protect(fd);
        VpnLogger.debug("TunnelService: Protecting fd: " + fd + ", retval: " + retval);
        return retval;
    }

    /**
     * Same as protectFd, but for a Java Socket passed in by the binder client.
     */
    private boolean protectSocket(Socket socket) {
        boolean retval = protect(socket);
        VpnLogger.debug("TunnelService: Protecting socket, retval: " + retval);
        return retval;
    }

    /**
     * Adds each allowlisted package that is not excluded and is available; a missing package is
     * logged and skipped, and the method returns 0 in every case, so the caller's -2 and -3 checks
     * do the real validation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int setAllowlistedPackages(VpnService.Builder vpnBuilder, NativeServerConfig selectedProfile) {
        VpnLogger.debug("TunnelService: setAllowlistedPackages");
        List<String> tunnelAllowedApplications;

        VpnLogger.debug("TunnelService: Adding packages to allowlist.");
        tunnelAllowedApplications = selectedProfile.getAllowlistedPackagesList();
        Iterator<String> iterator = tunnelAllowedApplications.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();

            try {
                if (!GeneralUtil.isPackageExcluded(name) && GeneralUtil.isPackageAvailable(name)) {
                    vpnBuilder.addAllowedApplication(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                VpnLogger.errorWithException("TunnelService: Package not installed: " + name + ", got exception. Exc: " + e, e);
            }

        }
        return 0;
    }

    /**
     * Each package in the stored disallow set is added; a package that is not installed is logged
     * and the rest still apply.
     */
    private void setDisallowlistedPackages(VpnService.Builder vpnBuilder,Set<String> disallowedApplications) {
        VpnLogger.debug("TunnelService: setDisallowlistedPackages " + disallowedApplications);
        Iterator<String> iterator = disallowedApplications.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();

            try {
                vpnBuilder.addDisallowedApplication(name);
            } catch (PackageManager.NameNotFoundException e) {
                VpnLogger.debugWithException("TunnelService: Package not installed: " + name + ", got exception. Exc: " + e, e);
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        VpnLogger.info("TunnelService:onStartCommand: Intent: " + intent);

        // Outside Knox, SDK initialisation is queued on the shared pool on every start command,
        // without blocking the caller.
        if(!Application.isInstalledInKnox()) {
            StateStore.getInstance().getThreadPoolExecutor().submit(new SdkInitTask(BaseSdkApplication.getInstance().getVpnClient()));
        }
        // Goes to the foreground first and then back down when a tunnel exists or manual VPN is
        // on, so in those cases no notification stays up.
        makeServiceForeground();
        if (tunnelDescriptor != null ||isManualVpnEnabled()) {
            makeServiceBackground(true);
        }
        // START_STICKY asks the system to recreate the service after it is killed; on such a
        // restart the intent may be null, which this method only logs.
        return START_STICKY;
    }

    /**
     * Binds with the VpnService interface action go to VpnService.onBind,
     * all other clients get the TunnelBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding decides between two binders: the platform's own binder for the VpnService
        // interface action, and TunnelBinder for every other action, including a null one.
        String action = intent.getAction();
        VpnLogger.debug("TunnelService: onBind: Action: " + (action != null ? action : "NULL"));

        if (action != null && action.equalsIgnoreCase(VpnService.SERVICE_INTERFACE)) {
            return super.onBind(intent);
        }

        // tunnelBinder is created at the end of onCreate, which the system always runs before
        // onBind.
        return tunnelBinder;
    }

    @Override
    public boolean onUnbind(Intent i) {
        String action = i.getAction();
        VpnLogger.debug("TunnelService: onBind: Action: " + (action != null ? action : "NULL"));

        return super.onUnbind(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        VpnLogger.info("TunnelService: onCreate");

        // The notification text starts as a fixed string until a ProfileUpdate replaces it with a
        // profile name.
        notificationText = getString(R.string.noti_tunnel_fsm_service_text);
        // Registering with EventBus lets the onEventMainThread handlers below receive
        // NotificationHiddenEvent, ManualVpnStateEvent, ProfileUpdate and NetworkRefreshEvent on
        // the main thread.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // Local receiver for network availability broadcasts
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter("NotificationBroadcastReceiver"));


        // The delete action matches the delete intent set in updateNotification, so dismissing
        // that notification reaches NotificationDeleteReceiver.
        IntentFilter filter = new IntentFilter("com.lanrilor.tunnel.NotificationDeleteAction");
        deleteReceiver= new NotificationDeleteReceiver();
        BaseSdkApplication.getAppContext().registerReceiver(deleteReceiver, filter);
        // The service is promoted to the foreground early in onCreate; with manual VPN enabled it
        // is demoted again right away and the notification removed.
        makeServiceForeground();
        // No notification while manual VPN is enabled
        if (isManualVpnEnabled()) {
            makeServiceBackground(true);
        }
        // Setting the state to IDLE and installing a new tunnel interface resets the shared
        // StateStore before the native layer is initialised.
        StateStore stateStore = StateStore.getInstance();
        stateStore.setVpnState(TunnelState.IDLE);
        TunnelInterfaceImpl tunnelInterface = new TunnelInterfaceImpl();
        stateStore.setTunnelInterface(tunnelInterface);

        if (Application.isInstalledInKnox()) {
            VpnLogger.setTag("TunnelVPNKnox");
        }


        // The native layer gets a higher log level when debug logging is on, together with the
        // current log tag, which is changed on a Knox install just above.
        int logLevel = VpnLogger.isDebugEnabled() ? 4 : 3;
        NativeCommandManager.getInstance().doInit(logLevel, VpnLogger.getTag());
        tunnelInterface.bindTunnelService();

        // The state handlers are set up before the retry timer and receivers exist, so any event
        // they produce is delivered to a machine that is ready.
        stateMachine.initStateHandlers();
        retryTimer = new ExponentialBackOffTimer();
        applicationsMonitor = new ApplicationsMonitor(getApplicationContext());
        applicationsMonitor.register();
        connectivityReceiver = new ConnectivityUpdateReceiver();
        connectivityReceiver.register();
        localeChangeReceiver = new LocaleChangeReceiver();
        localeChangeReceiver.register();
        // The restrictions receiver is only created for a profile or device owner; onDestroy
        // unregisters it under the same check.
        if(Application.isProfileOrDeviceOwner()) {
        // i.e to listen to the restriction change
            restrictionsReceiver = new RestrictionsChangedReceiver(BaseSdkApplication.getAppContext());
            restrictionsReceiver.register();
        }
        // This is notification click receiver which is used in case of connect from notification
        notificationConnectReceiver = new NotificationConnectReceiver(StateStore.getInstance().getEventSender(), BaseSdkApplication.getAppContext());
        notificationConnectReceiver.register();

        notificationPrivacyReceiver = new NotificationPrivacyReceiver();
        notificationPrivacyReceiver.register();
        // Timer creates its own background thread, so the permission and manual VPN callbacks run
        // off the main thread and reach the state machine through postEvent.
        permissionTimer = new Timer();
        if(Application.isInstalledInKnox()) {
            KnoxVpnService.requestProfileUpdate(BaseSdkApplication.getAppContext());
        }

        // The runnables are created once and wrapped in a new RunnableTimerTask each time, since a
        // cancelled TimerTask cannot be scheduled again.
        permissionRunnable = () -> onPermissionTimer();

        manualVpnTimeoutTimer = new Timer();
        manualVpnTimeoutRunnable = () -> onManualVpnTimeout();

        // A builder is created here, but establishTunnel creates a new one on each call.
        vpnBuilder = new VpnService.Builder();
        tunnelBinder = new TunnelBinder();

    }

    @Override
    public void onRevoke() {
        VpnLogger.debug("TunnelService: onRevoke");
        // Revoking the VPN from the system is sent to the state machine as a user disconnect
        // before the platform's own handling runs.
        sendStopEvent(TunnelEventsContract.EventType.USER_DISCONNECT);
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        VpnLogger.debug("TunnelService: onDestroy");
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);


        // Receivers and the timer are released in turn; each of them was created in onCreate, so
        // this assumes onCreate completed.
        BaseSdkApplication.getAppContext().unregisterReceiver(deleteReceiver);

        if (applicationsMonitor != null) {
            applicationsMonitor.unregister();
            applicationsMonitor = null;
        }
        retryTimer.stop();
        localeChangeReceiver.unregister();
        connectivityReceiver.unregister();
        notificationConnectReceiver.unregister();
        notificationPrivacyReceiver.unregister();
        if(Application.isProfileOrDeviceOwner()) {
            restrictionsReceiver.unregister();
        }
        // The tunnel interface is de-initialised before StateStore is cleared, because clear()
        // would drop the reference used here.
        StateStore.getInstance().getTunnelInterface().deInit();
        StateStore.getInstance().clear();
        super.onDestroy();
    }

    /**
     * The state machine treats a running retry timer as the service still preparing.
     */
    @Override
    public boolean isPreparing() {
        VpnLogger.debug("TunnelService: Is timer started.");
        return retryTimer.isStarted();
    }

    /**
     * Returns the selected profile's always-on flag, or false when no profile matches the selected
     * id.
     */
    @Override
    public boolean isSetupComplete() {
        StateStore store = StateStore.getInstance();
        NativeServerConfig activeProfile = store.getVpnProfilesManager().getServerConfig(store.getSelectedProfileId());
        if(activeProfile == null){
            return false;
        }
        return activeProfile.getEnableAlwaysOnVPN();
    }


    /**
     * Relies on prepare returning null when the app already holds VPN consent, so true means
     * consent is in place, not that a tunnel is up.
     */
    @Override
    public boolean isVpnActive() throws NullPointerException{
        Intent preIntent = buildPrepareIntent();
        return preIntent == null;
    }

    /**
     * A running timer is restarted; when restart returns -1 the state machine gets
     * CONNECTION_RETRY_TIMER_MAX_INTERVAL_EXCEEDED instead of another wait, and a stopped timer is
     * started with the back-off settings.
     */
    @Override
    public void resetState(){
        VpnLogger.debug("TunnelService: Resume timer");
        if(retryTimer.isStarted()) {
            int status = retryTimer.restart();
            if ( -1 == status ) {
                postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.CONNECTION_RETRY_TIMER_MAX_INTERVAL_EXCEEDED));
            }
        }
        else{
            startRetryTimer();
        }
    }

    /**
     * Every event from this service, its timers and onAlarm enters the state machine through this
     * path.
     */
    @Override
    public void postEvent(TunnelEventsContract.Event event){
        dispatchEvent(event);
    }

    /**
     * Errors are posted on EventBus as ErrorEvent rather than sent to the state machine.
     */
    public void postErrorEvent(TunnelEventsContract.ErrorCode errorCode){
        VpnLogger.debug("notifyError: errorCode: " + errorCode);
        de.greenrobot.event.EventBus.getDefault().post(new ErrorEvent(errorCode));
    }

    @Override
    public void reportError(TunnelEventsContract.ErrorCode errorCode){
        postErrorEvent(errorCode);
    }


    /**
     * Starts the back-off timer with this service as the callback target, so its alarms arrive at
     * onAlarm.
     */
    public void startRetryTimer(){
        VpnLogger.debug("TunnelService: Start timer");
        retryTimer.startWithBackOff(this, 15, 30, 300);
    }

    private void dispatchEvent(TunnelEventsContract.Event event) {
        stateMachine.sendEvent(event);
    }


    /**
     * Returns true as soon as one package is installed; an empty list gives false, and a null list
     * would throw.
     */
    @Override
    public boolean hasInstalledApps(List<String> allowlistedPackagesList) {
        for(String packageId : allowlistedPackagesList) {
            if(GeneralUtil.isPackageInstalled(packageId)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onStarted() {
        VpnLogger.debug("TunnelService: Retry timer started.");
    }

    @Override
    public void onStopped(TimerStopCodes reason) {
        VpnLogger.debug("TunnelService: Retry timer stopped. Code: " + reason);
    }

    /**
     * Posts the retry timer's event to the state machine.
     */
    @Override
    public void onAlarm(Object tag, IRetryTimerTask.TimerKind kind) {

        // The timer's expired state picks the event: MAX_INTERVAL_EXCEEDED once the back-off limit
        // is passed, otherwise RETRY_TIMER_EXPIRED for another attempt.
        TunnelEventsContract.Event event;
        if ( retryTimer.isExpired() ) {
            event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.CONNECTION_RETRY_TIMER_MAX_INTERVAL_EXCEEDED);
        }
        else {
            event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.CONNECTION_RETRY_TIMER_EXPIRED);
        }

        postEvent(event);
    }

    /**
     * The client session runs on the shared pool, so this returns at once and results come back
     * through the callback and the state passed in.
     */
    @Override
    public void startTunnelSetup(TunnelStarter state, NativeTunnelCallbacks callback, NativeServerConfig profileDetail) {
        StateStore.getInstance().getThreadPoolExecutor().submit(new ClientSessionTask(this, state, callback, profileDetail));
    }

    /**
     * Shutdown runs on the shared pool, and KNOX_PROXY_CONNECTIONS_CLOSED is sent only after
     * shutdown returns, so the state machine never sees the close event early.
     */
    @Override
    public void stopTunnel() {
        Callable stopTunnelTask = new Callable<Void>() {
            @Override
            public Void call() {
                VpnLogger.debug("Closing Knox Proxy Connections");
                KnoxSocketService.getInstance().shutdown();
                VpnLogger.debug("Posting event to state machine");
                TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.KNOX_PROXY_CONNECTIONS_CLOSED);
                StateStore.getInstance().getEventSender().send(event);
                return null;
            }
        };

        StateStore.getInstance().getThreadPoolExecutor().submit(stopTunnelTask);
    }


    /**
     * Launches the activity that requests KeyChain access for the certificate.
     *
     * @param certAlias - alias of Certificate
     */
    private void requestCertPermission(String certAlias) {
        VpnLogger.debug("Requesting Cert Permission: " + certAlias);
        Intent intent = new Intent(this, KeyChainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CERT_ALIAS_KEY", certAlias);
        startActivity(intent);
    }

    /**
     * Sends through the StateStore event sender, which this static method can reach without a
     * service instance.
     */
    private static void sendStopEvent(TunnelEventsContract.EventType type){
        VpnLogger.debug("TunnelService: Stop");
        TunnelEventsContract.Event event = TunnelEventsContract.obtain(type);
        StateStore.getInstance().getEventSender().send(event);
    }

    /**
     * The profile id is used as the certificate alias; the check runs on the pool because
     * KeyChain.getPrivateKey blocks and may not run on the main thread.
     */
    @Override
    public void setProfileId(final String profileId){
        final String cAlias = profileId;
        Callable<Boolean> certPermissionCheck = new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                boolean certPermissionGranted = false;
                VpnLogger.debug("Checking Cert Permission: " + cAlias);
                try {
                    // Any exception, as well as a null key, is taken as permission not granted.
                    if(KeyChain.getPrivateKey(BaseSdkApplication.getAppContext(), cAlias) != null){
                        certPermissionGranted = true;
                    }
                } catch (Exception e){
                    VpnLogger.debugWithException("Permission for certificate is not given, now requesting permission.", e);
                }

                // When access exists the state machine gets CERT_PERMISSION_GRANTED; otherwise
                // KeyChainActivity is launched and no event is sent from here.
                if(certPermissionGranted){
                    TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.CERT_PERMISSION_GRANTED);
                    StateStore.getInstance().getEventSender().send(event);
                }
                else{
                    requestCertPermission(cAlias);
                }
                return certPermissionGranted;
            }
        };
        StateStore.getInstance().getThreadPoolExecutor().submit(certPermissionCheck);
    }

    /**
     * Marks the notification as dismissed, so updateNotification stops posting it on a background
     * service until startForegroundWith resets the flag.
     */
    public void onEventMainThread(NotificationHiddenEvent event) {
        notificationHidden = true;
    }

    /**
     * Turning manual VPN on demotes a foreground service and removes its notification; turning it
     * off promotes the service again only when a tunnel descriptor exists and the service is not
     * already in the foreground.
     */
    public void onEventMainThread(ManualVpnStateEvent event) {

        if(isManualVpnEnabled()) {
            if(serviceForeground) {
                makeServiceBackground(true);
            }
        }
        else {
            if(!serviceForeground && tunnelDescriptor != null) {
                makeServiceForeground();
            }
        }
    }

    /**
     * Only a Knox install reports the profile as loaded.
     */
    @Override
    public boolean isProfileLoaded() {
        return Application.isInstalledInKnox();
    }

    @Override
    public NativeTunnelConfig createTunnelConfig(StateStore store) {
        return buildTunnelConfig(store);
    }

    /**
     * Fixed IPv4, IPv6, gateway and subnet values are combined with the stored IP mode, search
     * domains and the selected profile to build the config that establishTunnel consumes.
     */
    public static NativeTunnelConfig buildTunnelConfig(StateStore store) {
        NativeTunnelConfig tunConfig = new NativeTunnelConfig();
        tunConfig.setGateway("192.168.0.1");
        tunConfig.setIPAddress("192.168.167.57");
        tunConfig.setIP6Address("fd9f:c8ff:87f2:8802:0000:0000:0000:0001");
        tunConfig.setSubnet("192.168.0.0");
        tunConfig.setSubnetMask("255.255.0.0");
        tunConfig.setVpnMode(6);


        // Missing IpMode is taken as 0, dual stack, and written back with commit so later calls
        // read the stored value.
        if(!Application.getPreferences().contains("IpMode")){
            // IP mode not stored yet: default to dual stack
            tunConfig.setIPMode(0);
            Application.getPreferences().edit().putInt("IpMode" , 0).commit();
        }
        else{
            tunConfig.setIPMode(Application.getPreferences().getInt("IpMode",0));
        }

        // Search domains come only from the stored set; a missing key or null set leaves the list
        // empty, and establishTunnel then adds none.
        if(Application.getPreferences().contains("SearchDomainSet")){
            Set<String> searchDomains = Application.getPreferences().getStringSet("SearchDomainSet", null);
            if(searchDomains != null){
                for (String searchDomain: searchDomains) {
                    tunConfig.addDnsSearchDomain(searchDomain);
                }
            }

        }

        // The MTU is fixed at 1460 for every profile.
        tunConfig.setMTU(1460);

        // IPv4 DNS servers are only set for modes 0 and 1; this branch reads the selected profile,
        // which must exist when the mode includes IPv4.
        if (tunConfig.getIPMode() == 1 || tunConfig.getIPMode() == 0) {
            NativeServerConfig selectedProfile = store.getVpnProfilesManager().getServerConfig(store.getSelectedProfileId());

            boolean hasOEMSetAutoVpnFlag = Application.isProfileOrDeviceOwner() &&  selectedProfile.getEnableAlwaysOnVPN() &&  selectedProfile.getLockdown();

            if((hasOEMSetAutoVpnFlag) || selectedProfile.getIsFullDevice()) {
                List<String> dnsList = NetworkUtil.getDnsServers();
                VpnLogger.debug("NetworkUtil: Device DNS servers are: " + dnsList.toString());
                // Pad the list with fallback servers up to four entries
                int suffix = 3;
                while (dnsList.size() < 4) {
                    dnsList.add("192.168.252." + suffix);
                    suffix++;
                }
                for (String dnsHost : dnsList) {
                    tunConfig.addDnsServerAddress(dnsHost);
                }
            }
            else {
                tunConfig.addDnsServerAddress("192.168.252.3");
                tunConfig.addDnsServerAddress("192.168.252.4");
                tunConfig.addDnsServerAddress("192.168.252.5");
                tunConfig.addDnsServerAddress("192.168.252.6");
            }
        }

        // Modes 0 and 2 also get four fixed IPv6 DNS servers, added after any IPv4 ones.
        if (tunConfig.getIPMode() == 2 || tunConfig.getIPMode() == 0) {
            tunConfig.addDnsServerAddress("2001:4860:4860::8844");
            tunConfig.addDnsServerAddress("2001:4860:4860::8845");
            tunConfig.addDnsServerAddress("2001:4860:4860::8846");
            tunConfig.addDnsServerAddress("2001:4860:4860::8847");
        }

        tunConfig.setSplitTunnel(0);


        return tunConfig;
    }

    /**
     * Binder handed to non-VPN clients; each method forwards to the outer service, so callers act
     * on the live service instance.
     */
    class TunnelBinder extends Binder {

        /**
         * @see TunnelService#establishTunnel(NativeTunnelConfig, NativeServerConfig)
         */
        public int establishTunnel(NativeTunnelConfig tunConfig, NativeServerConfig selectedProfile) {
            int socketFD;
            try {
                // Any exception not handled inside establishTunnel is logged here and turned into
                // -1, so binder callers always get an int.
                socketFD = TunnelService.this.establishTunnel(tunConfig, selectedProfile);
            } catch (Exception e) {
                VpnLogger.errorWithException("TunnelService: Error during getTunnelSocket", e);
                socketFD = -1;
            }

            return socketFD;
        }

        /**
         * @see TunnelService#protectSocket(Socket)
         */
        public boolean protectSocket(Socket sd) {
            // Clients protect their sockets through this before connecting, so their traffic
            // bypasses the interface.
            return TunnelService.this.protectSocket(sd);
        }

        /**
         * @see TunnelService#protectFd(int)
         */
        public boolean protectFd(int fd) {
            return TunnelService.this.protectFd(fd);
        }


        /**
         * @see TunnelService#makeServiceBackground(boolean)
         */
        public void runInBackground() {
            // Always removes the notification while demoting the service.
            TunnelService.this.makeServiceBackground( true);
        }

        /**
         * @see TunnelService#cleanupParcelFd()
         */
        public void cleanupTunnel(){
            // Closes the interface and restores the foreground notification, unless manual VPN is
            // enabled.
            TunnelService.this.cleanupParcelFd();
        }
    }

    /**
     * The profile name is stored even while a tunnel is up, so the next foreground notification
     * shows it, but the notification itself is left alone while the descriptor exists.
     */
    public void onEventMainThread(ProfileUpdate event) {
        VpnLogger.debug("TunnelService NotificationUpdateEvent " + event.profileName);
        notificationText = event.profileName;
//      Do not update the notification while a tunnel is active
        if (tunnelDescriptor != null) {
            return;
        }
        updateNotification(notificationText, event.enabled);
    }

    /**
     * Both an Android version below O and manual VPN being on end here with no change to the
     * notification.
     */
    protected void updateNotification(String profileName, boolean hideNotification) {
        VpnLogger.debug("TunnelService::updateNotification " + profileName);
        if (!GeneralUtil.isAndroidOOrAbove()) {
            VpnLogger.debug("TunnelService::updateNotification Android OS version is below O");
            return;
        }
//        No notification while manual VPN is enabled
        if (isManualVpnEnabled()) {
            VpnLogger.debug("TunnelService::updateNotification Manual VPN is enabled");
            return;
        }

        try {

            // A tap opens SplashActivity; dismissal broadcasts the delete action registered in
            // onCreate, with FLAG_CANCEL_CURRENT replacing any earlier delete PendingIntent.
            Intent launchBroker = new Intent(this, SplashActivity.class);
            PendingIntent pendingBrokerLaunchIntent =
                    PendingIntent.getActivity(this, 0, launchBroker, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent notificationDeleteIntent = new Intent("com.lanrilor.tunnel.NotificationDeleteAction");
            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(BaseSdkApplication.getAppContext(), 0, notificationDeleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(getApplicationContext(), "VMwareTunnelService")
                    .setContentText(profileName)
                    .setStyle(new Notification.BigTextStyle().bigText(profileName))
                    .setSmallIcon(R.drawable.ic_tunnel_notification)
                    .setContentIntent(pendingBrokerLaunchIntent)
                    .setDeleteIntent(pendingDeleteIntent)
                    .build();
            VpnLogger.debug("TunnelService::updateNotification isServiceForeground:"+serviceForeground+" isOngoing:" + hideNotification);
            // Four cases: foreground with hide posts over the foreground notification; foreground
            // without hide posts, then demotes while keeping it shown; background with hide
            // promotes with this notification; background without hide posts only if the user has
            // not dismissed it.
            if (serviceForeground) {
                if (hideNotification) {
                    mNotificationManager.notify(404, notification);
                } else {
                    mNotificationManager.notify(404, notification);
                    // Demoting with false keeps the just-posted notification visible after the
                    // service leaves the foreground.
                    makeServiceBackground(false);
                }
            } else {
                if (hideNotification) {
                    // startForegroundWith also clears notificationHidden, so later updates are
                    // shown again.
                    startForegroundWith(notification);
                } else if (!notificationHidden) {
                    mNotificationManager.notify(404, notification);
                }
            }
        } catch (Resources.NotFoundException e) {
            VpnLogger.errorWithException("TunnelService: updateNotification: Res.NotFoundException",e);
            VpnLogger.reportException(e);
        }
    }

    /**
     * Runs on the permission Timer thread and asks the state machine to redo the prepare step.
     */
    private void onPermissionTimer() {
        VpnLogger.info("TunnelService: Permission Timer triggered");
        postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.PREPARE_ON_ENTRY));
    }

    /**
     * Runs on the manual VPN Timer thread when the configured timeout passes and sends a manual
     * disconnect.
     */
    private void onManualVpnTimeout() {
        VpnLogger.info("TunnelService: Timeout triggered for Manual VPN");
        postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.MANUAL_DISCONNECT));
    }

    /**
     * Schedules the permission check after a delay.
     */
    @Override
    public void retryPrepare() {
        // Cancelling the pending task first keeps at most one permission check queued; a new one
        // fires 5000 ms after the latest call.
        if(permissionTask != null)
        {
            permissionTask.cancel();
        }
        permissionTask = new RunnableTimerTask(permissionRunnable);
        permissionTimer.schedule(permissionTask, 5000L);
    }

    /**
     * Schedules the manual VPN disconnect when a timeout is configured.
     */
    @Override
    public void scheduleManualVpnTimeout() {
        // The earlier timeout is cancelled in every case, so a stored value of 0 or less also
        // clears any pending disconnect.
        if(manualVpnTimeoutTask != null)
        {
            manualVpnTimeoutTask.cancel();
        }
        int timeoutSecs = PreferenceStore.getInstance().getInt("ManualVpnTimeout");
        if (timeoutSecs > 0) {
            manualVpnTimeoutTask = new RunnableTimerTask(manualVpnTimeoutRunnable);
            // The product is computed as a long, so large second counts do not overflow; for
            // example 90 seconds schedules 90000 ms.
            manualVpnTimeoutTimer.schedule(manualVpnTimeoutTask, timeoutSecs * 1000L);
        }
    }

    @Override
    public boolean hasLaunched() {
        // Reads the FirstTimeAppLaunch flag and returns true when it was never stored.
        return PreferenceStore.getInstance().getBoolean("FirstTimeAppLaunch",true);
    }

    @Override
    public boolean isManualVpnEnabled(){
        // Manual VPN mode is read from preferences each time, so a change applies to the next
        // notification decision without any event.
        return PreferenceStore.getInstance().getBoolean("EnableManualVpn");
    }

    /**
     * Removes the Knox client session on a worker thread.
     */
    @Override
    public void manageServerConnection() {
        // The client session is removed on the shared pool; the callable's result is not read.
        Callable manageServerConnection = new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                KnoxSocketService.getInstance().removeClientSession();
                return false;
            }
        };
        StateStore.getInstance().getThreadPoolExecutor().submit(manageServerConnection);
    }

    /**
     * Builds the same intent the local networkReceiver expects, with network available and logging
     * on, but calls the connectivity path directly instead of broadcasting it.
     */
    public void onEventMainThread(NetworkRefreshEvent event) {
        Intent connectivityIntent = new Intent("NotificationBroadcastReceiver");
        connectivityIntent.putExtra("networkAvailable", true);
        connectivityIntent.putExtra("logToCrittercism",true);
        invokeConnectivityUpdate(connectivityIntent);
    }

    @Override
    public void onStateChanged(TunnelState oldState, TunnelState newState) {
        VpnLogger.debug("notifyStateChange() OldState: " + oldState + ", NewState: " + newState);
        // Every transition is also posted on EventBus as a StateTransition, so other components
        // can follow tunnel state.
        de.greenrobot.event.EventBus.getDefault().post(new StateTransition(oldState, newState));
    }

    @Override
    public void startNat() {
        // The activity is started as a new task, which a Service context requires.
        Intent intent = new Intent(this, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
