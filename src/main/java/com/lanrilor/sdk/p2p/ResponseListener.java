/*
 * Receives each response a channel dispatches, always on that channel's looper.
 */
package com.lanrilor.sdk.p2p;

import android.content.ComponentName;
import android.os.Bundle;

public interface ResponseListener {
	
	public void onDataResponse(ComponentName from, P2PChannel channel, Bundle data, int version);

}
