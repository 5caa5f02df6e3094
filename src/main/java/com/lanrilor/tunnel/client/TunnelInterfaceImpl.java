package com.lanrilor.tunnel.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.callbacks.ProfileCallbacks;
import com.lanrilor.tunnel.client.fsm.ServerConnectionTester;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelStarter;
import com.lanrilor.tunnel.client.knox.KnoxSocketInfo;
import com.lanrilor.tunnel.client.knox.KnoxSocketService;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.NativeTunnelConfig;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.lanrilor.tunnel.util.timer.IRetryTimerTask;
import com.lanrilor.tunnel.util.timer.RetryTimer;
import com.lanrilor.tunnel.util.timer.WakeupTimer;

import java.net.Socket;
import java.util.Random;
import java.util.concurrent.Callable;

public class TunnelInterfaceImpl implements NativeTunnelCallbacks, IRetryTimerTask {

  private TunnelService.TunnelBinder serviceBinder = null;
  
  /** To record whether the connection to the service is bound */
  private boolean serviceBound = false;
  
  /**
   * Rechecks the session with the server while a connection is active, every 300 units of its
   * timer.
   */
  private RetryTimer sessionTimer = new WakeupTimer(TimerKind.CHECK_SESSION);
  
  private TunnelStarter connectionChecker = new ServerConnectionTester(null);
  
  private Random random = new Random();
  
  /* Proxy refresh timer to periodically refresh proxy details */
  private RetryTimer proxyRefreshTimer = new WakeupTimer(TimerKind.REFRESH_PROXY);
  
	/**
	 * Binder fields are set on the main thread by the platform; serviceBound guards every use of
	 * serviceBinder.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBinder = (TunnelService.TunnelBinder) service;
			serviceBound = true;
		}
		
		public void onServiceDisconnected(ComponentName name) {
		  serviceBinder = null;
		  serviceBound = false;
		}	  
	};
  
  /**
   * Releases the bound tunnel service, if any, and de-initializes the native layer.
   * 
   * @return Return code of the native de-initialization.
   */
  @Override
	public int deInit() {
    // The tunnel is cleaned up before unbinding, since the binder is unusable after unbinding.
    if(serviceBound) {
      serviceBinder.cleanupTunnel();
      BaseSdkApplication.getAppContext().unbindService(serviceConnection);
      serviceBinder = null;
      serviceBound = false;
    }

    final NativeCommandManager commandManager = NativeCommandManager.getInstance(); 
    return commandManager.doDeInit();
  }
  
  /**
   * @brief Connects to the set of remote servers and returns the
   * result of the operation
   * 
   * @return Return code indicating the result of the operation
   */
  @Override
	public int connectToServer() {
    // Session checking starts before the native connect, so it runs even if the connect fails.
    sessionTimer.start(this, this, 300);
    
    final NativeCommandManager commandManager = NativeCommandManager.getInstance();
    return commandManager.doConnectToServer();
  }
  
  /**
   * @brief Transmits the socket creation event to the service.
   * 
   * @param socket
   * 			Socket instance for which we want to emit protect event.
   * 
   * @return 0 when success
   */
  @Override
	public int protectSocket(final Socket socket) {
  	final boolean socketProtected;
	
  	if(serviceBound) {
  		socketProtected = serviceBinder.protectSocket(socket);
  	} else {
  		socketProtected = false;
  	}

  	
  	// Reports -1 when no service is bound, treating that the same as a refused protect.
  	return socketProtected ? 0 : -1;
  }
  
  /**
   * Shuts down the vpn service.
   * 
   * @return Always 0.
   */
  @Override
	public int stopVpnService() {
    if(serviceBound) {
      serviceBinder.cleanupTunnel();
    }
    return 0;
  }
  
  @Override
	public void onStarted() {
    VpnLogger.debug("TunnelInterface: Timer started");
  }
  
  /**
   * One hour if the timer counts seconds, matching the 300 session interval.
   */
  private static final int PROXY_REFRESH_INTERVAL = 3600;

  @Override
  public int resolveAndStoreProxyAddresses() {
    /* Start the proxy refresh timer to update proxy parameters */
    proxyRefreshTimer.start(this, this, PROXY_REFRESH_INTERVAL);
    
    return NativeCommandManager.getInstance().doResolveAndStoreProxyAddresses();
  }

  /**
   * @brief Establishes/destroys a connection to another host depending on the
   * given socket data and returns the result of the operation
   * 
   * @param scktInfo
   * 				Socket information to use for creating/destroying session.
   * 
   * @return Return value indicating if the operation was successful
   */
  @Override
	public int manageConnection(final KnoxSocketInfo scktInfo) {
    sessionTimer.start(this, this, 300);
    
    final NativeCommandManager commandManager = NativeCommandManager.getInstance();
    return commandManager.doManageConnection(scktInfo);
  }
  
  @Override
	public int startNAT(final NativeTunnelConfig tunnelConfig,
        			final NativeServerConfig serverConfig) {
  	VpnLogger.debug("TunnelInterface::doStartNAT(), tunnelConfig: " + tunnelConfig);
    
  	if(!serviceBound) {
      VpnLogger.error("VPN Service is not connected");
      // Reports the failure to the command manager as well as returning -1, so the native side is
      // not left waiting.
      NativeCommandManager.getInstance().onCommandComplete(2003, -1, -1002);
      return -1;
    }
    
    final int tunnelFd = serviceBinder.establishTunnel(tunnelConfig, serverConfig);
    // A positive descriptor means the tunnel was established; zero and negatives are treated as
    // failures.
    if (tunnelFd > 0) {
    	/* Start NAT on the tunnel with the UID details of the known packages */
    	final PackageUidInfoManager packageUIDInfo = StateStore.getInstance().getPackageUidInfoManager();
    	final Object[] uidInfoArray = packageUIDInfo.getUidInfoArray();
    	
    	return NativeCommandManager.getInstance().doStartNAT(tunnelFd, uidInfoArray); 
    } else {
    	/* VPN not established. Reason is found out by the returned value of established tunnel */    			
    	switch (tunnelFd) {
    		case -2: {
    			NativeCommandManager.getInstance().onCommandComplete(2008, -1, -1003);

            	/* Display a message if a VPN profile is configured without apps. */
              	GeneralUtil.showMessage(BaseSdkApplication.getAppContext()
              			.getString(R.string.noti_tunnel_fsm_service_text_profile_no_app));
  			}
    			break;
    			
    		default:
    			NativeCommandManager.getInstance().onCommandComplete(2008, -1, -1002);
    			break;
    		
    		case -4:
    			NativeCommandManager.getInstance().onCommandComplete(2008, -1, -1006);
    			break;
    		
    		case -3: {
    			NativeCommandManager.getInstance().onCommandComplete(2008, -1, -1005);
    	      	/* Display a message if apps present in a VPN profile are not installed. */
              	GeneralUtil.showMessage(BaseSdkApplication.getAppContext()
              			.getString(R.string.noti_tunnel_fsm_service_text_profile_no_app_installed));
    			break;
    		}
    	}
    }
    
    return -1;
  }
  
  @Override
	public int setServerConfig(final NativeServerConfig serverConfig) {
    return NativeCommandManager.getInstance().doSetServerConfig(serverConfig);
  }
  
  @Override
	public int stopNAT() {
  	if (proxyRefreshTimer.isStarted()) {
  		proxyRefreshTimer.stop();
  	}
  	
  	return NativeCommandManager.getInstance().doStopNAT();
  }

  @Override
  public void onAlarm(Object sender, TimerKind kind) {
    VpnLogger.debug("TunnelInterface: Timer callback");
    if(kind.equals(TimerKind.CHECK_SESSION)) {
      /* Only check the session on a random subset of timer ticks */
      final double x = random.nextGaussian();
      if(x > 0) {
        // The connection test runs on the pool so the timer callback is not blocked by network
        // work.
        final Callable<Void> task = new Callable<Void>() {
			@Override
			public Void call() {
            /* Find matched application details and get its server configuration */          
			  final ProfileCallbacks vpnProfilesManager = StateStore.getInstance().getVpnProfilesManager(); 
              final NativeServerConfig serverConfig = vpnProfilesManager.getServerConfig(StateStore.getInstance().getSelectedProfileId());
              
              if (serverConfig == null) {
            	  final TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.NATIVE_CMD_CONNECT_TO_SERVER_FAILED);
            	  event.getData().putSerializable("KEY_FAILURE_REASON", 
            			  									TunnelEventsContract.ErrorCode.INVALID_SERVER_CONFIG);
            	  StateStore.getInstance().getEventSender().send(event);
              } else {
              
            	  final boolean connectionSuccess = connectionChecker.connect(StateStore.getInstance().getTunnelInterface(), serverConfig);
            	  
            	  if(!connectionSuccess) {
            		  VpnLogger.debug("TunnelInterface: Lost connection to server, starting disconnect.");
            		  final TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.DISCONNECT_NOTIFICATION);
            		  StateStore.getInstance().getEventSender().send(event);
            	  }
              }
    		  
              return null;
          }
        };
        
        StateStore.getInstance().getThreadPoolExecutor().submit(task); 
      }
      
      // Restarted on every tick, including skipped ones, so checks continue until disconnect stops
      // the timer.
      sessionTimer.restart();
    } else if(kind.equals(TimerKind.REFRESH_PROXY)) {
    	/* Refresh the proxy details to take effect of any changes done in the mean time */
    	NativeCommandManager.getInstance().doResolveAndStoreProxyAddresses();
    	proxyRefreshTimer.restart();
    }
  }
  
  @Override
	public int protectFd(final int socketFileDescriptor) {
  	final boolean socketProtected;
  	
  	if(serviceBound) {
  		socketProtected = serviceBinder.protectFd(socketFileDescriptor);
  	} else {
  		socketProtected = false;
  	}
  	
  	return socketProtected ? 0 : -1;
  }
  
  /**
   * @brief Destroys a connection to the proxy server and returns the result
   * of the operation
   * 
   * @return Return value indicating if the operation was successful
   */
  @Override
	public int disconnectFromServer() {
	// Stopping the timer first prevents a check from running after the disconnect.
	if (sessionTimer.isStarted()) {
      sessionTimer.stop();
	}
	
	if (Application.isInstalledInKnox()) {
		KnoxSocketService.getInstance().scheduleClearSession();
	}

	final NativeCommandManager commandManager = NativeCommandManager.getInstance();
    return commandManager.doDisconnectFromServer();
  }
  
  @Override
	public int runInBackground() {
    if(serviceBound) {
      serviceBinder.runInBackground();
    }
    return 0;
  }

  @Override
  public int cleanupTunnelInterface() {
    return NativeCommandManager.getInstance().doCleanupTunnelInterface();
  }
  
  @Override
  public int updateServerState(boolean isPassthrough) {
    return NativeCommandManager.getInstance().doUpdateServerState(isPassthrough);
  }
  
  @Override
  public int manageProxyConnection(final KnoxSocketInfo scktInfo) {
	  /* Update proxy details to the native layer */
	  return NativeCommandManager.getInstance().doManageProxyConnection(scktInfo);
  }
  
  @Override
  public void onStopped(TimerStopCodes code) {
    VpnLogger.debug("TunnelInterface: Timer stopped, Code: " + code);
  }

	public int bindTunnelService() {
	    final Intent intent = new Intent(BaseSdkApplication.getAppContext(), TunnelService.class);
	    // Returns 1 when binding cannot start; serviceBound only becomes true later in
	    // onServiceConnected.
	    if (!BaseSdkApplication.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
	      return 1;
	    }
	    
	    return 0;
	}
}
