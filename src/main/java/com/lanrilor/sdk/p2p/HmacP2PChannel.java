/*
 * Shares an HMAC token and its timestamp with peer apps, using the stored host as the channel id.
 * getLocalBundle offers nothing while the SDK context is IDLE or no token is held; storeData keeps
 * an incoming token unless the local timestamp is newer, so the most recent token spreads while
 * shouldAccept accepts everything.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;

import org.koin.java.KoinJavaComponent;

import java.util.concurrent.TimeUnit;

public class HmacP2PChannel extends AbstractP2PChannel {

    /**
     * Resolved through Koin when the channel is constructed, so an SDKDataModel definition must
     * already be registered.
     */
    private final SDKDataModel dataModel = KoinJavaComponent.get(SDKDataModel.class);
    private static String cachedHost = "";
	
	public HmacP2PChannel(Context appContext) {
		super(appContext, Looper.getMainLooper());
	}

    public static final String getHost(Context context){
        cachedHost = getPreferences(context).getString("host", "");
        return cachedHost;
    }
	
	@Override
    protected boolean shouldAccept(Bundle data, Bundle existingData) {
	    // do the naive thing for now, just accept anything
	    return true;
    }

	@Override
    public String getId() {
	    return getHost(appContext.getApplicationContext());
    }

	@Override
    public String getName() {
	    return "HmacP2PChannel";
    }
	
	@Override
    public boolean isPersistent() {
	    return true;
    }

	@Override
	public Bundle getLocalBundle(int timeoutDuration, TimeUnit timeoutUnit) throws InterruptedException {
		final SDKContext.State state = SdkContextHolder.getSdkContext().getState();
		if (state == SDKContext.State.IDLE) {
			return null;
		}
		Bundle bundle = new Bundle();
		byte[] hmac = dataModel.getHmacToken();
		if (hmac == null) {
			return null;
		}
		// The token goes both as a String and as raw bytes; storeData prefers the bytes.
		bundle.putString("masterHmacToken", new String(hmac));
		bundle.putByteArray("masterHmacTokenBytes", hmac);
		bundle.putLong("hmacTokenTimeStamp", dataModel.getHmacTokenTimestamp());
		return bundle;
	}

	@Override
    public boolean storeData(Bundle bundle) {
		long time = dataModel.getHmacTokenTimestamp();
		long newer = bundle.getLong("hmacTokenTimeStamp",0);
		// A missing timestamp reads as 0 and equal timestamps are accepted: local 100 with
		// incoming 100 stores, local 101 rejects, and false also stops the relay push.
		if(time > newer){
			return false; // deny what we have is newer
		}
		
		if(bundle.containsKey("masterHmacTokenBytes")){
			dataModel.setHmacToken(bundle.getByteArray("masterHmacTokenBytes"), newer);
			return true;
		}else{
			
			final String masterToken = bundle.getString("masterHmacToken", "");
			if(TextUtils.isEmpty(masterToken)){
				return false;
			}else{
				dataModel.setHmacToken(masterToken.getBytes(), newer);
				return true;
			}
		}
		
    }
	
}
