/*
 * Keeps one registry of DatabaseAccess instances keyed by an integer access type, creating each on
 * first request and closing all of them when the SDK state turns idle. The constructor registers
 * the singleton as a state listener, so the SDK context must exist before the first getInstance
 * call. The registry methods synchronize on the singleton, and after a close or delete the next
 * getDatabase call asks Koin again.
 */
package com.lanrilor.storage.databases;

import android.content.Context;

import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.FileUtils;

import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class DatabaseFactory implements SDKContext.State.Listener {

    private static DatabaseFactory instance;

    private Map<Integer, DatabaseAccess> databases = new HashMap<>(1);

    private DatabaseFactory() {
        SdkContextHolder.getSdkContext().getStateManager().registerListener(this);
    }

    public static synchronized DatabaseFactory getInstance() {
        if (instance == null) {
            instance = new DatabaseFactory();
        }
        return instance;
    }

    public synchronized void closeAll() {
        try {
            AppLogger.infoWithTag("DataBaseFactory", "Closing database as sdk state is idle");
            for (DatabaseAccess database : databases.values()) {
                database.close();
            }
        } finally {
            databases.clear();
        }
    }

    /**
     * The finally block runs even if a close or the reset throws, so awsdk.db is still passed with
     * its current length to FileUtils.zeroizeFile, both database files are deleted and the
     * registry is emptied.
     */
    public synchronized void deleteAll(Context context) {
        try {
            for (DatabaseAccess database : databases.values()) {
                database.close();
            }

            UnSecureDB.resetInstance();
        } finally {
            File databaseFile = context.getDatabasePath("awsdk.db");

            FileUtils.zeroizeFile(databaseFile.getAbsolutePath(), databaseFile.length());

            context.deleteDatabase("awsdk.db");
            context.deleteDatabase("awsdk2.db");
            
            databases.clear();
        }
    }

    public synchronized DatabaseAccess getDatabase(Context context, int accessType) {

        DatabaseAccess db = databases.get(accessType);
        if (db != null) {
            return db;
        }

        // Only access type 1 is served: it is resolved through Koin as an SQLiteDatabaseWrapper
        // and cached, and any other uncached type throws.
        if (accessType == 1) {
            db = KoinJavaComponent.get(SQLiteDatabaseWrapper.class);
            databases.put(accessType, db);
            return db;
        }
        throw new RuntimeException("No database implementation was found.");
    }

    @Override
    public void onStateChanged(SDKContext.State state) {
        if(state == SDKContext.State.IDLE)
            closeAll();
    }
}
