/*
 * Implements the common flow for channels that sync a Bundle with other apps over two transports:
 * version 1 through P2PReceiver broadcasts and version 2 through P2PProvider. Subclasses supply
 * getLocalBundle, storeData, getId and shouldAccept; onReceiveData uses them to decide whether
 * incoming data replaces local data, stores it, relays it to the other version and reports the
 * winning bundle to listeners. Listener callbacks always run on the looper passed to the
 * constructor. requestDataBlocking wraps a request in a temporary ResponseCollector that ranks
 * responses through shouldAccept.
 */
package com.lanrilor.sdk.p2p;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrilor.util.AppLogger;
import com.lanrilor.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Base channel that exchanges data with other apps and hands the responses
 * to the registered listeners.
 */
public abstract class AbstractP2PChannel implements P2PChannel {
	private static final String TAG = "Channel";
	private final Handler handler;
	protected final Context appContext;
	protected final Looper looper;
	/**
	 * Used as a set; every access holds its monitor, and dispatch works on a copy.
	 */
	private final WeakHashMap<ResponseListener, Object> listeners = new WeakHashMap<>();
	
	/**
	 * @param looper execute callbacks on this thread
	 */
	public AbstractP2PChannel(final Context appContext, final Looper looper){
		this.appContext = appContext.getApplicationContext();
		this.looper = looper;
		handler = new Handler(looper);
	}
	
	/**
	 * existingData is null when fetching local data was interrupted; compareBundles also uses this
	 * to rank collected responses.
	 */
	protected abstract boolean shouldAccept(Bundle data, Bundle existingData);
	
	/** 
	 * For special handling of accepted data.
	 * Base class implementation does nothing.
	 */
	protected void onDataAccepted(Bundle data){}
	
	public void addListener(ResponseListener listener){
		synchronized (listeners) {
			listeners.put(listener, null); // weak keys, so dead listeners are not kept
		}
	}

	public void removeListener(ResponseListener listener){
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	

	@Override
	public boolean checkAccess(Context context, String callingPackage) {
		return ServiceSecurity.isCallerPermitted(callingPackage, context);
	}

	@Override
	public ComponentName getComponentName(Context context) {
		return new ComponentName(context.getApplicationContext(), P2PService.class);
	}

	@Override
	public void refresh(){
		requestData(null); // no packages excluded
	}

	@Override
	public synchronized boolean onReceiveData(final ComponentName sender,
	        final Bundle newData,
	        final int version) {
		// Own-package data only reaches listeners and is never stored, so an app's own broadcast
		// cannot overwrite its state.
		if(newData == null || sender == null){
			AppLogger.debugWithTag(TAG, "Empty data or sender empty, return");
			return false;
		}else if (appContext.getApplicationContext().getPackageName().equals(sender.getPackageName())){
			// our own broadcast, only notify the listeners
			dispatchResponse(sender, newData, version);
			return false;
		}
		
		Bundle existingData = null;
		
		try {
	        // Waits up to 10 s; an interrupt is logged and the decision proceeds with null local
	        // data.
	        existingData = getLocalBundle(10, TimeUnit.SECONDS); 
	    } catch (InterruptedException e) {
	    	AppLogger.warnWithTagAndThrowable(TAG, "mergeData: interrupted trying to fetch local data", e);
	    }

	    if (shouldAccept(newData, existingData)) {
			 final boolean stored = storeData(newData);
			// Relays only after a successful store: data received over version 2 is pushed to
			// version 1 apps and the reverse, so both transports converge.
			if(stored){
				pushData(version == 2 ? 1 : 2);
			}
			
			// Reached whenever shouldAccept says yes, even if storeData returned false.
			onDataAccepted(newData);
			dispatchResponse(sender, newData, version);
			return true;
		}else if(bundlesEqual(newData, existingData)){
			dispatchResponse(sender, newData, version);
			return false;
		}else{
			// Rejected data is replaced by the local bundle, so listeners see the value this app
			// keeps.
			dispatchResponse(sender, existingData, version);
			return false;
		}
	}
	
	@Deprecated
	@Override
	public void notifyServiceChanged(ComponentName oldComponent, ComponentName newComponent) {
		P2PService.pushData(appContext, oldComponent, newComponent, getId());
	}

	@Override
	public Bundle requestDataBlocking(int timeOut, TimeUnit timeUnit,
			int maxResponses, String[] excludePackages) throws InterruptedException {
		final ResponseCollector collector = new ResponseCollector(appContext, 
				maxResponses, 
				(left, right) -> compareBundles(left, right));
		// Registered before the request so the null responses requestData may dispatch inline on
		// the callback looper are counted; the finally removes it after a timeout or interrupt
		// too.
		addListener(collector);
		requestData(excludePackages);
		try{
			return collector.awaitResponses(timeOut, timeUnit);
		}finally{
			removeListener(collector);
		}
	}
	
	private int compareBundles(Bundle left /*old*/, Bundle right /*new*/) {
		// Fits the collector's comparator: -1 prefers the new bundle, 1 keeps the old, never 0.
		return shouldAccept(right, left) ? -1 : 1;
	}

	@Override
	public Bundle getLocalData(int timeOut, TimeUnit timeUnit,
			String[] excludePackages) throws InterruptedException {
		return getLocalBundle(timeOut, timeUnit);
	}

	@Override
	public void pushLocalData() {
		try {
			Bundle localBundle = getLocalBundle(2, TimeUnit.SECONDS);
			P2PProvider.pushToAll(appContext, localBundle, this, P2PUtils.getProviderChannels(appContext)); // push to v2 apps only
		} catch (InterruptedException e) {
			AppLogger.errorWithTagAndThrowable(TAG, "Unable to get local data for push", e);
		}
		if (!isModernDevice()) {
			P2PReceiver.sendPushRequest(appContext, getId(), getComponentName(appContext));
		}
	}

	/**
	 * Reads this app's target SDK, not the device's version; 26 (O) or higher disables the version
	 * 1 broadcasts.
	 */
	private boolean isModernDevice() {
		int sdkVersion = PackageUtils.getTargetSdkVersion(appContext.getApplicationContext());
		return sdkVersion >= Build.VERSION_CODES.O;
	}

	private void requestData(String[] excludePackages) {
		if (!isModernDevice() && !P2PUtils.getPullChannels(appContext).isEmpty()) {
			P2PReceiver.sendPullRequest(appContext, getId(), getComponentName(appContext));
		} else {
			AppLogger.warnWithTag(TAG, "No v1");
			// A transport with nothing to ask reports a null response for its version, so
			// listeners still hear from each version.
			dispatchResponse(null, null, 1);
		}
		List<String> providerChannels = P2PUtils.getProviderChannels(appContext);
		// A single entry is taken to be this app alone, so at least two are needed for a pull;
		// excludePackages passes through.
		if (!providerChannels.isEmpty() && providerChannels.size() != 1) {
			P2PProvider.pullFromAll(appContext, this, providerChannels, excludePackages); // other providers besides this app
		}else{
			AppLogger.warnWithTag(TAG, "No v2");
			dispatchResponse(null, null, 2);
		}
	}
	
	private void pushData(int version){
		// Any version other than 1 or 2 pushes nothing, and version 1 is skipped on O-or-later
		// targets.
		if (version == 1 && !isModernDevice()) {
			AppLogger.warnWithTag(TAG, "push data to v1 apps ");
			P2PReceiver.sendPushRequest(appContext, getId(), getComponentName(appContext));
		} else if (version == 2) {
			try {
				Bundle localBundle = getLocalBundle(2, TimeUnit.SECONDS);
				P2PProvider.pushToAll(appContext, localBundle, this, P2PUtils.getProviderPackages(appContext)); // push to v2 apps only
			} catch (InterruptedException e) {
				AppLogger.errorWithTagAndThrowable(TAG, "Unable to get local data for push", e);
			}
		}
	}

	public static SharedPreferences getPreferences(Context context){
		 // Multi-process mode; the channel-id builders read "host" and "groupId" from this file.
		 return context.getSharedPreferences("p2pfile", Context.MODE_MULTI_PROCESS);
	}

	public void dispatchResponse(final ComponentName from, final Bundle data,
			final int version) {
		ArrayList<ResponseListener> listenerKeys;
		synchronized (listeners) {
			// Copied under the lock so callbacks run without holding it and may add or remove
			// listeners.
			listenerKeys = new ArrayList<>(listeners.keySet());
		}

		final int length = listenerKeys.size();

		AppLogger.debugWithTag(TAG, "fireDataResponse: from=" + from + ", listeners=" + length);
		if(length > 0){
			// Off the callback looper the call is posted through handler; on it, listeners run
			// inline.
			if(Looper.myLooper() != looper){
				handler.post(() -> notifyListeners(listenerKeys, from, data, version));
			}else{
				// already on the callback looper
				for (ResponseListener l : listenerKeys) {
					l.onDataResponse(from, this, data, version);
			    }

			}
		}
	}

	private void notifyListeners(ArrayList<ResponseListener> listenerKeys, ComponentName from, Bundle data, int version) {
		for (ResponseListener l : listenerKeys) {
			l.onDataResponse(from, this, data, version);
	    }
	}

	/**
	 * Both null is equal, one null is not, and sizes must match; then each left value is compared
	 * with equals, and a null value matches only a right key present with a null value, so
	 * {a:null} against {b:null} is false.
	 */
	public boolean bundlesEqual(Bundle left, Bundle right) {
        if (left == null && right == null) return true;
        if (left == null || right == null) return false;
        if (left.size() != right.size()) return false;

        for (String key : left.keySet()) {
            Object valueLeft = left.get(key);
            Object valueRight = right.get(key);
            if (valueLeft instanceof Bundle && valueRight instanceof Bundle && !bundlesEqual((Bundle) valueLeft, (Bundle) valueRight)) {
                return false;
            }
            if (valueLeft == null) {
                if (valueRight != null || !right.containsKey(key)) return false;
               }else if (!valueLeft.equals(valueRight)) return false;
        }

        return true;
    }

}
