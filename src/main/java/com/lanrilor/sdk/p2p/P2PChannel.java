package com.lanrilor.sdk.p2p;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

public interface P2PChannel {

	/**
	 * The caller's package must pass this check before data is exchanged.
	 */
	public abstract boolean checkAccess(Context context, String pkg);

	ComponentName getComponentName(Context context);

	/**
	 * @return unique id for the channel
	 */
	String getId();

	/**
	 * @return the identifying name for the channel
	 */
	String getName();

	/**
	 * Affects the timeout chosen below API 23: 3000 ms for persistent channels, 500 ms otherwise.
	 */
	boolean isPersistent();

	/**
	 * Request current set of data from the other apps
	 */
	void refresh();

	/**
	 * Handler for data coming from the p2p service
	 * @param sender
	 * @param data
	 * @param version
	 * @return true if the data was accepted
	 */
	boolean onReceiveData(ComponentName sender, Bundle data, int version);

	/**
	 * May return null when there is nothing to share.
	 */
	Bundle getLocalBundle(int timeoutDuration, TimeUnit timeoutUnit) throws InterruptedException;

	@Deprecated
    void notifyServiceChanged(ComponentName oldSender, ComponentName newSender);

	/**
	 * @param timeout
	 * @param timeUnits
	 * @param maxResponses number of responses after which this request unblocks 
	 * @param excludePackages optional array of packages which shouldn't be asked for data
	 * @return
	 */
	Bundle requestDataBlocking(int timeout, TimeUnit timeUnits, int maxResponses, String[] excludePackages) throws InterruptedException;

	
	/**
	 * The excluded packages are not used by AbstractP2PChannel.
	 */
	Bundle getLocalData(int timeOut, TimeUnit timeUnit, String[] strings) throws InterruptedException;
	
	/**
	 * Returns true only when something changed; that triggers a push to the other version's apps.
	 */
	boolean storeData(Bundle data);
	
	void pushLocalData();

}
