/*
 * Shares one piece of copy/paste text among apps configured with the same host and group, under a
 * channel id derived from both. The text lives in SDK preferences with a memory cache; storeData
 * writes only text that is non-empty and different from the stored copy, and a false result stops
 * onReceiveData from relaying it, so an unchanged value does not bounce between apps.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.sdk.context.SdkContextHolder;

import java.util.concurrent.TimeUnit;

public class CopyPasteChannel extends AbstractP2PChannel {

	/**
	 * Empty means not loaded yet; getLocalBundle then reads the preference.
	 */
	private String cachedText="";
	
	public CopyPasteChannel(Context appContext) {
		super(appContext, Looper.getMainLooper());
	}

    public static final String buildChannelId(Context context) {
        String host = getPreferences(context).getString("host", "").toLowerCase();
        // add a scheme when the stored value has none
        if (!(host.startsWith("http") || host.startsWith("https"))) {
            host = "https://" + host;
        }

        if (TextUtils.isEmpty(host)) {
            host = "";
        } else {
            host = Uri.parse(host).getHost();
        }

        host = host + getPreferences(context).getString("groupId", "");
        return host + "copy_paste_channel";
    }

	private SharedPreferences getSharedPrefs(){
		// Initializes the SDK context with this app context before every preference read.
		SdkContextHolder.getSdkContext().initialize(appContext);
		return SdkContextHolder.getSdkContext().getPreferences();
	}
	
	@Override
    protected boolean shouldAccept(Bundle data, Bundle existingData) {
	    // do the naive thing for now, just accept anything
	    return true;
    }

	@Override
    public String getId() {
	    return buildChannelId(appContext);
    }

	@Override
    public String getName() {
	    return "CopyPasteChannel";
    }
	
	@Override
    public boolean isPersistent() {
	    return true;
    }

	@Override
    public Bundle getLocalBundle(int timeoutDuration, TimeUnit timeoutUnit) {
		Bundle bundle=new Bundle();
		if(TextUtils.isEmpty(cachedText))
			cachedText=getSharedPrefs().getString("copy_paste_data", "");
		bundle.putString("copy_paste_data", cachedText);
		return bundle;
    }

	@Override
    public boolean storeData(Bundle bundle) {
		
		String data=bundle.getString("copy_paste_data","");
		
		if(!TextUtils.isEmpty(data) && !data.equals(getSharedPrefs().getString("copy_paste_data", "")) ){
			getSharedPrefs().edit().putString("copy_paste_data", data).apply();
			cachedText=data;
			return true;
		}
		return false;

    }
	
}
