/*
 * Caches one named Bundle from SessionDataStorageService for a caller. requestLoad asks the
 * service, whose Messenger reply arrives on the given looper and updates the cache, and
 * awaitBundle blocks on a latch until that reply comes or a timeout passes. saveBundle writes
 * through to the service and updates the cache at once.
 */
package com.lanrilor.storage;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SessionDataRequester
{
    private final AtomicReference<Bundle> bundleRef = new AtomicReference<>();

    private final ConcurrentLinkedQueue<CountDownLatch> waiters = new ConcurrentLinkedQueue<>();

    private final String key;

    private final WeakReference<Context> contextRef;

    private final SessionDataStorageService.DataHandler handler;

    public SessionDataRequester(final Context context, final String key, final Looper looper)
    {
        this.key = key;
        contextRef = new WeakReference<>(context.getApplicationContext());
        handler = new SessionDataStorageService.DataHandler(looper)
        {
            @Override
            protected void onDataReceived(final String key, final Bundle data)
            {
                onBundleLoaded(data);
            }
        };
    }

    private void onBundleLoaded(final Bundle data)
    {
        // A reply without data leaves the cached bundle unchanged but still releases every queued
        // latch, so one reply wakes all pending awaitBundle calls.
        if(data != null)
        {
            setBundle(data);
        }

        while(!waiters.isEmpty())
        {
            final CountDownLatch latch = waiters.poll();
            if(latch != null)
            {
                latch.countDown();
            }
        }
    }

    public boolean requestLoad()
    {
        SessionDataStorageService.requestData(contextRef.get(), key, handler);
        return true;
    }

    public Bundle getBundle()
    {
        return bundleRef.get();
    }

    public Bundle awaitBundle(final int timeout, final TimeUnit unit) throws InterruptedException
    {
        // The latch is queued before the request is sent, so a reply that arrives before await
        // starts still counts it down.
        final CountDownLatch latch = new CountDownLatch(1);
        waiters.add(latch);

        if(requestLoad())
        {
            latch.await(timeout, unit);
        }
        // After a timeout this returns whatever is cached, which may be null or an older bundle.
        return getBundle();
    }

    public boolean isAvailable()
    {
        // Also true when nothing is cached but the receiver still has a save alarm pending that
        // holds the map.
        return bundleRef.get() != null || SessionDataStorageWorkerReceiver.isAlarmScheduled(contextRef.get());
    }

    public void setBundle(final Bundle data)
    {
        bundleRef.set(data);
    }

    public boolean saveBundle(final Bundle data)
    {
        SessionDataStorageService.setData(contextRef.get(), key, data);
        setBundle(data);
        return true;
    }
}
