package com.lanrilor.sdk.p2p;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.lanrilor.util.AppLogger;

import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Responsible for collecting responses from a p2p request ( watches ResponseListener ) and for
 * blocking the requesting thread until a collection of responses is complete or a specified timeout occurs.
 * 
 * If a new bundle comes in after an old bundle, the comparator selects the preferred one.
 */
public class ResponseCollector implements ResponseListener {

	private final AtomicReference<Bundle> result = new AtomicReference<Bundle>();
	private int v1Responses, v2Responses;
	private int expectedV1, expectedV2;
	private final CountDownLatch latch = new CountDownLatch(1);
	private final Comparator<Bundle> comparator;
	private Context context;


	/**
	 * @param context
	 * @param numResponses
	 * @param comparator - returns negative value if the new bundle is preferred
	 */
	public ResponseCollector(Context context, int numResponses,
							 Comparator<Bundle> comparator){
		this.comparator = comparator;
		expectedV1 = Math.min(P2PUtils.getPullChannels(context).size(), numResponses);
		// The provider list is taken to include this app, hence the minus one; an empty list gives
		// -1, which is met at once.
		expectedV2 = Math.min(P2PUtils.getProviderChannels(context).size() -1 , numResponses); // Excluding self package
		this.context = context;
	}

	private void checkComplete(){
		// Called on every response, so the shared timeout policy is switched in and out of retry
		// mode as responses arrive.
		if (v1Responses >= expectedV1 && v2Responses >= expectedV2) {
			TimeoutPolicyProvider.getPolicy(context).setRetrying(false);
			latch.countDown();
		} else {
			TimeoutPolicyProvider.getPolicy(context).setRetrying(true);
		}
	}
	
	private void countResponse(int version){
		if(version == 1) {
			v1Responses++;
		}else {
			v2Responses++;
		}
	}
	
	public Bundle awaitResponses(int timeOut, TimeUnit unit) throws InterruptedException{
		// The await result is ignored: on timeout the best bundle so far is returned, which may be
		// null.
		latch.await(timeOut, unit);
		return result.get();
	}

	@Override
    public synchronized void onDataResponse(ComponentName from,
            P2PChannel channel, Bundle data, int version) {
		AppLogger.debugWithTag("P2PDataHelper", "onDataResponse - from="+from);
		final Bundle current = result.get(); 
		// The first response always wins a slot; later ones replace it only when the comparator
		// prefers them.
		if(current == null || comparator.compare(current, data) < 0){
			result.set(data);
		}
		countResponse(version);
		checkComplete();
		
    }
	
	
}
