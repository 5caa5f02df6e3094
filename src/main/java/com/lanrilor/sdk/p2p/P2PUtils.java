/*
 * Converts between the Bundle used by channels and the ContentValues and Cursor forms exchanged
 * with P2PProvider, and finds peer packages by the receivers registered for the provider and pull
 * actions. Provider packages are the version 2 peers; pull receivers with provider packages
 * removed are the version 1 peers. Only Long, Integer, byte[] and String values survive the
 * ContentValues conversions, and isEmptyBundle makes both outgoing conversions return null.
 */
package com.lanrilor.sdk.p2p;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.BroadcastUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public final class P2PUtils {

	public static Bundle toBundle(ContentValues values) {

		if(values == null){
			return null;
		}

		Bundle b = new Bundle();

		// Only Long, Integer, byte[] and String values are carried; other types are dropped silently.
		for(String key : values.keySet()){

			if(values.get(key) instanceof Long){
				b.putLong(key, values.getAsLong(key));
			}else if(values.get(key) instanceof Integer){
				b.putInt(key, values.getAsInteger(key));
			}else if(values.get(key) instanceof byte[]){
				b.putByteArray(key, values.getAsByteArray(key));
			}else if(values.get(key) instanceof String){
				b.putString(key, values.getAsString(key));
			}

		}

        AppLogger.debugWithTag("P2PUtils", "content provider to bundle return ");
		return b;
	}

	public static P2PChannel getChannel(Context context, String channelId) {
		// Null when the context is null or its application context is not a ChannelRegistry.
		if (context != null && context.getApplicationContext() instanceof ChannelRegistry) {
			ChannelRegistry registry = (ChannelRegistry) context.getApplicationContext();
			return registry.getChannel(channelId);
		} else {
			return null;
		}
	}
	
	public static ContentValues toContentValues(Bundle bundle) {
		// Emptiness follows isEmptyBundle, so a bundle of only numbers yields null rather than
		// values.
		if(isEmptyBundle(bundle)){
			return null;
		}
		ContentValues values = new ContentValues();
		for(String key : bundle.keySet()){
			
			if(bundle.get(key) instanceof Long){
				values.put(key, bundle.getLong(key));
				
			}else if(bundle.get(key) instanceof Integer){
				values.put(key, bundle.getInt(key));
			}else if(bundle.get(key) instanceof byte[]){
				values.put(key, bundle.getByteArray(key));
			}else if(bundle.get(key) instanceof String){			
				values.put(key, bundle.getString(key));
			}         
		}
        return  values;
	}
	
	public static Cursor toCursor(Bundle bundle){
		if(isEmptyBundle(bundle)){
			return null;
		}
        int bundleSize = bundle.keySet().size();
	    // Column names and row values both come from keySet iteration of the same unchanged
	    // bundle, so they line up; the result has exactly one row.
	    MatrixCursor cursor = new MatrixCursor(bundle.keySet().toArray(new String[bundleSize]));
	    List<Object> values = new ArrayList<>();
	    for (String key: bundle.keySet()){
	        values.add(bundle.get(key));
	    }
	    cursor.addRow(values.toArray());
		// Attaches the whole bundle as cursor extras through reflection; any failure is logged and
		// the cursor is returned without them.
		try {
			Class.forName("android.database.AbstractCursor")
					.getMethod("setExtras", new Class[]{Bundle.class})
					.invoke(cursor, bundle);
		} catch (IllegalAccessException e) {
            AppLogger.errorWithTagAndThrowable("P2PUtils", "Illegal Access Execption ", e);
		} catch (InvocationTargetException e) {
            AppLogger.errorWithTagAndThrowable("P2PUtils", "Invocation Target Exception ", e);
		} catch (NoSuchMethodException e) {
            AppLogger.errorWithTagAndThrowable("P2PUtils", "No Such Method Exception", e);
		} catch (ClassNotFoundException e) {
            AppLogger.errorWithTagAndThrowable("P2PUtils", "Class Not Found Exception", e);
		}

        AppLogger.debugWithTag("P2PUtils", "Pull response return ");
	    return cursor;
	}
	
	public static List<String> getProviderChannels(Context context){
		return BroadcastUtils.getReceiverPackages(context, "com.lanrilor.sdk.p2p.P2PProvider.action");
	}
	
	/**
	 * The other apps that expose the v2 provider: the provider packages without this app's own.
	 */
	public static List<String> getProviderV2PeerPackages(Context context){
		// Works on a copy so the list from getProviderChannels is not changed; only the first
		// entry equal to this package is removed.
		List<String> peers = new ArrayList<>(getProviderChannels(context));
		peers.remove(context.getPackageName());
		return peers;
	}

	public static List<String> getPullChannels(Context context){
		List<String> all = BroadcastUtils.getReceiverPackages(context, "com.lanrilor.sdk.p2p.P2PProvider.action");
		List<String> pull = BroadcastUtils.getReceiverPackages(context, "com.lanrilor.p2p.intent.action.PULL_DATA");
		
		if(pull != null){
			// Apps that answer the provider action are dropped, so an app with both receivers is
			// reached only over version 2; a null list is returned as is.
			pull.removeAll(all);
		}
		
		return pull;
	}

	/**
	 * Returns the same list as getProviderChannels; each package's ApplicationInfo is looked up
	 * and a missing package is only logged.
	 */
	public static List<String> getProviderPackages(Context context){
		List<String> list = BroadcastUtils.getReceiverPackages(context, "com.lanrilor.sdk.p2p.P2PProvider.action");
		List<String> targetSdkVersion26 = new ArrayList<>();
		for(String packageName : list) {
			PackageManager packageManager = context.getPackageManager();
			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
				if (appInfo.targetSdkVersion >= Build.VERSION_CODES.O) {
					targetSdkVersion26.add(appInfo.packageName);
				}
			} catch (PackageManager.NameNotFoundException ex) {
				AppLogger.warnWithTagAndThrowable("P2PUtils", "No such application", ex);
			}
		}
		return list;
	}

	/**
	 * True for null, and for a bundle whose String and byte[] values are all empty; other value
	 * types are not checked, so {"t": 5L} counts as empty.
	 */
	public static boolean isEmptyBundle(Bundle bundle) {
		if(bundle == null){
			return true;
		}
		for(String key : bundle.keySet()){
			if(bundle.get(key) instanceof String){
				
				if(!TextUtils.isEmpty(bundle.getString(key))){
					return false;
				}
				
			}else if(bundle.get(key) instanceof byte[]){
				
				if(!ArrayUtils.isEmpty(bundle.getByteArray(key))){
					return false;
				}
			}
		}
		return true;
	}
	
}
