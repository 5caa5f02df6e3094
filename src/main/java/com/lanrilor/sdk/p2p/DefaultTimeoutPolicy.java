/*
 * Picks a per-channel request timeout in milliseconds with one retry. Three known channel types
 * get 1000; below Android M persistent channels get 3000 and others, or unregistered ids, 500;
 * otherwise the value depends on unified-pin token state and on the retrying flag that
 * ResponseCollector sets while responses are still outstanding.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.os.Build;

import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;

import java.util.concurrent.TimeUnit;

class DefaultTimeoutPolicy implements TimeoutPolicy {

    private final Context context;
    private boolean retrying = false;

    DefaultTimeoutPolicy(Context context){
        this.context = context.getApplicationContext();
    }

	@Override
	public TimeUnit getTimeUnit(String channelId) {
		return TimeUnit.MILLISECONDS;
	}

	@Override
	public int getRetryCount(String channelId) {
		return 1;
	}

	@Override
	public int getTimeout(String channelId) {
		
		// The application context must implement ChannelRegistry, otherwise this cast throws.
		final P2PChannel channel = ((ChannelRegistry)context).getChannel(channelId);
		
		if(channel != null){
			
			if(channel instanceof CommonIdChannel)
				return 1000;
			if(channel instanceof IaCertificateIdentifierChannel){
				return 1000;
			}
			if(channel instanceof ServerDetailsP2PChannel){
				return 1000;
			}
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				
				 if(channel.isPersistent()){
					 return 3000;
				 }else{
					 return 500;
				 }
			}
		}else{
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				return 500;
			}
		}
		
		return computeTimeout();
	}

	/**
	 * Example: with a stored but uncached token 7000; with no stored token 4000 when retrying,
	 * else 8000.
	 */
	private int computeTimeout() {
		if (context instanceof UnifiedPinComponents) {
			TokenCache notifier = ((UnifiedPinComponents) context).getNotifier();
			if(notifier.hasStoredToken()) {
				return notifier.hasCachedToken() ? 3000 : 7000;
			}
			return isRetrying() ? 4000 : 8000;
		} else {
			return 3000;
		}
	}

	@Override
	public void setRetrying(boolean state) {
		retrying = state;
	}

	public boolean isRetrying(){
		return retrying;
	}
}
