/*
 * Guards a map of named Bundles with one ReentrantLock and tracks whether a restore from outside
 * is running. beginRetrieval sets that flag, and reads and writes wait on the condition for up to
 * their timeout. finishRetrieval swaps in the restored map, replays the writes made in the
 * meantime, clears the flag and wakes every waiter.
 */
package com.lanrilor.storage;

import android.os.Bundle;

import com.lanrilor.util.AppLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class SessionDataStore
{
    private Bundle data;
    /**
     * Holds the keys written while retrieving, with null meaning removed, so finishRetrieval can
     * redo them on the restored map.
     */
    private Bundle pendingWrites;
    private boolean retrieving;
    private ReentrantLock lock;
    private Condition dataReady;

    SessionDataStore()
    {
        data = new Bundle();
        pendingWrites = new Bundle();
        retrieving = false;
        lock = new ReentrantLock();
        dataReady = lock.newCondition();
    }

    private boolean waitForRetrieval(final int timeout, final TimeUnit unit) throws InterruptedException
    {
        AppLogger.debugWithTag("SessionData", "waitForRetrieval");
        try
        {
            lock.lock();
            if(this.retrieving)
            {
                AppLogger.debugWithTag("SessionData", "waitForRetrieval: waiting for data retrieval");
                // await releases the lock while waiting. false means the timeout passed before
                // finishRetrieval signalled, and callers go ahead anyway.
                final boolean result = dataReady.await(timeout, unit);
                AppLogger.debugWithTag("SessionData", "waitForRetrieval: data retrieved=" + result);
                return result;
            }
            else
            {
                return true;
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    void beginRetrieval()
    {
        try
        {
            lock.lock();
            this.retrieving = true;
        }
        finally
        {
            lock.unlock();
        }
    }

    Bundle snapshot()
    {
        try
        {
            lock.lock();
            // Copies the top-level mappings, so later puts and removes on the store do not change
            // the returned bundle.
            return new Bundle(this.data);
        }
        finally
        {
            lock.unlock();
        }
    }

    void finishRetrieval(final Bundle data)
    {
        AppLogger.debugWithTag("SessionData", "finishDataRetrieval");
        try
        {
            lock.lock();
            // The incoming bundle replaces the whole map; writes made while retrieving are applied on top of it.
            this.data = data;
            // Example: pending {a: X, b: null} over restored {a: Y, b: Z, c: W} gives {a: X, c:
            // W}.
            for(final String key : pendingWrites.keySet())
            {
                final Bundle pending = pendingWrites.getBundle(key);
                if(pending == null)
                {
                    this.data.remove(key);
                }
                else
                {
                    this.data.putBundle(key, pending);
                }
            }
            pendingWrites.clear();
            this.retrieving = false;
            // Wakes every get and put blocked in waitForRetrieval.
            dataReady.signalAll();
        }
        finally
        {
            lock.unlock();
        }
    }

    Bundle getNamedData(final String key, final int timeout, final TimeUnit unit) throws InterruptedException
    {
        waitForRetrieval(timeout, unit);
        try
        {
            lock.lock();
            final Bundle data = this.data.getBundle(key);
            // Returns a copy, so callers cannot change the stored entry's mappings.
            return data != null ? new Bundle(data) : null;
        }
        finally
        {
            lock.unlock();
        }
    }

    boolean hasData()
    {
        try
        {
            lock.lock();
            return !data.isEmpty();
        }
        finally
        {
            lock.unlock();
        }
    }

    void putData(final String key, final Bundle data, final int timeout, final TimeUnit unit) throws InterruptedException
    {
        waitForRetrieval(timeout, unit);
        try
        {
            lock.lock();
            if(data == null)
            {
                this.data.remove(key);
            }
            else
            {
                this.data.putBundle(key, data);
            }
            // The write already went into the current map. It is also recorded so that it survives
            // when finishRetrieval replaces that map with the restored one.
            if(this.retrieving)
            {
                pendingWrites.putBundle(key, data);
            }
        }
        finally
        {
            lock.unlock();
        }
    }
}
