/*
 * SharedPreferences backed by a content provider at authority "<package>.securepreferences", with
 * mode choosing one table. Construction registers for SDK state and action events and, unless mode
 * is 6, loads every row into cache on a background queue; readers block on a latch until that load
 * ends. Edits are staged in an in-memory overlay that reads consult before cache. mergeOperations
 * turns EditOperations into one provider batch, updates cache on success, posts listener callbacks
 * to the main thread and reverts the overlay. One ReadWriteLock guards cache, overlay, pending
 * operations and listeners.
 */
package com.lanrilor.sdk.context;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lanrilor.sdk.context.state.SDKActionListener;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.storage.schema.PinningKeysContract;
import com.lanrilor.storage.schema.PinningKeysUriContract;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ReportAdapterUtils;

import app.taskqueue.HttpRequestHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;

class SecurePreferences implements SharedPreferences, SDKActionListener, SDKContext.State.StateListener {
    private static final String TAG = SecurePreferences.class.getSimpleName();
    /**
     * Static, so every init overwrites it. Instances built from contexts with the same package
     * name agree, and commitOperations sends each batch to this authority.
     */
    private static String authority;

    static {
        // Runs once when the class loads, before any instance can post its initial load onto the
        // "SecurePreferences" queue.
        HttpRequestHelper.getInstance().setPriority("SecurePreferences", -1);
    }

    /**
     * Null in the base class, where no category filter applies. Subclasses that filter by it need
     * it set before init, because init starts the load.
     */
    protected String category = null;
    /**
     * Committed values as loaded from or written to the provider, in insertion order. The overlay
     * takes precedence on reads.
     */
    final Map<String, String> cache = new LinkedHashMap<>();
    Context context;
    Uri contentUri;
    protected ReadWriteLock lock;
    String[] projection =  new String[] {
            "settingsKey",
            "settingsValue"
    };
    private int mode;
    private final PreferenceOverlay memoryCache = new PreferenceOverlay();
    /**
     * Filled by mergeOperations and consumed by commitOperations, which always empties it, success
     * or not.
     */
    private final LinkedList<PendingOperation> pendingOperations = new LinkedList<>();
    /**
     * Used as a weak set: a listener with no other strong reference can be collected and silently
     * stops receiving changes.
     */
    private final WeakHashMap<OnSharedPreferenceChangeListener, Object> listeners = new WeakHashMap<>();

    private Handler mainHandler;
    private CountDownLatch dataLoadLatch;
    private Uri sdkUri;
    private Uri appUri;
    private Uri credentialUri;
    private Uri perAppUri;
    private Uri clearUri;
    private Uri perAppTempUri;

    /**
     * Leaves context, mode and contentUri unset and starts no load. The latch stays null, so
     * waitForLoad never blocks for such an instance.
     */
    protected SecurePreferences() {
        lock = new ReentrantReadWriteLock();
        sdkUri = null;
        appUri = null;
        credentialUri = null;
        perAppUri = null;
        clearUri = null;
        perAppTempUri = null;
        SdkContextHolder.getInstance().getStateManager().registerListener((SDKContext.State.StateListener) this);
        SdkContextHolder.getInstance().getStateManager().registerListener((SDKActionListener)this);
    }

    public SecurePreferences(int mode, Context context) {
        this(mode, context, new ReentrantReadWriteLock());
    }

    /**
     * category is assigned before init so the load that init starts is already filtered by it.
     */
    public SecurePreferences(int mode, Context context, String category) {
        this.category = category;
        init(context, mode, new ReentrantReadWriteLock());
    }

    public SecurePreferences(int mode, Context context, ReadWriteLock lock) {
        init(context, mode, lock);
    }

    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * If the overlay holds the key, or has been cleared, its answer wins even over a committed
     * value in cache.
     */
    private String readValue(String k) {
        waitForLoad();
        lock.readLock().lock();
        try {
            if (memoryCache.containsKeyOrCleared(k)) {
                return memoryCache.getValue(k);
            }
            return cache.get(k);
        } finally {
            lock.readLock().unlock();
        }
    }

    private boolean applyResults(final ContentProviderResult[] results,
                                 final List<String> keys,
                                 final List<OnSharedPreferenceChangeListener> listenersToNotify) {
        // Pairs results with keys by index, which relies on commitOperations adding keys in the
        // same order as the operations. The return value is true whenever any results came back,
        // whatever their counts, and false for an empty batch.
        int resultsLength = results.length;
        if (resultsLength > 0) {
            for (int i = 0; i < resultsLength; ++i) {
                ContentProviderResult result = results[i];
                String key = keys.get(i);
                if (result.count != null || result.uri != null) {
                    postChange(listenersToNotify, key);
                }
            }
            return keys.size() > 0;
        }
        return false;
    }

    private void init(Context context, int mode, ReadWriteLock lock) {
        this.mode = mode;
        this.context = context;
        this.lock = lock;
        SdkContextHolder.getInstance().getStateManager().registerListener((SDKContext.State.StateListener) this);
        SdkContextHolder.getInstance().getStateManager().registerListener((SDKActionListener)this);
        authority = this.context.getPackageName() + ".securepreferences";
        sdkUri = Uri.parse("content://" + authority).buildUpon().appendPath("sdkSettingsTable").build();
        appUri = Uri.parse("content://" + authority).buildUpon().appendPath("appSettingsTable").build();
        credentialUri = Uri.parse("content://" + authority).buildUpon().appendPath("credentialTable").build();
        perAppUri = Uri.parse("content://" + authority).buildUpon().appendPath("perAppDataUsageTable").build();
        clearUri = Uri.parse("content://" + authority).buildUpon().appendPath("clearSharedPreference").build();
        PinningKeysContract.checkUri(perAppUri);
        perAppTempUri = Uri.parse("content://" + authority).buildUpon().appendPath("perAppDataUsageTempTable").build();
        PinningKeysUriContract.checkUri(perAppTempUri);
        // Must follow the URI assignments above, because getUriForMode reads them. An unknown mode
        // throws UnsupportedOperationException out of the constructor.
        contentUri = getUriForMode();
        startLoadIfEmpty();
    }

    /**
     * The latch is counted down in finally, so threads in waitForLoad are released even when the
     * query throws.
     */
    private void loadData() {
        lock.writeLock().lock();
        try {
            loadFromDatabase();
        } finally {
            lock.writeLock().unlock();
            if (dataLoadLatch != null) {
                dataLoadLatch.countDown();
            }
        }
    }

    private void dispatchChange(final List listenersToNotify, final String key) {
        for (final Object obj : listenersToNotify) {
            final OnSharedPreferenceChangeListener listener = (OnSharedPreferenceChangeListener) obj;
            if (listener != null) {
                listener.onSharedPreferenceChanged(this, key);
            }
        }
    }

    /**
     * Mode 6 addresses the clear table and never loads. The latch is created on the calling thread
     * before the task is posted, so a read right after construction already blocks on it.
     */
    private void startLoadIfEmpty() {
        lock.readLock().lock();
        boolean isEmpty = true;
        try {
            isEmpty = cache.size() == 0;
        } finally {
            lock.readLock().unlock();
        }

        if (isEmpty && mode != 6) {
            dataLoadLatch = new CountDownLatch(1);
            HttpRequestHelper.getInstance().post("SecurePreferences", ()->loadData());
        }
    }

    private void postChange(final List<OnSharedPreferenceChangeListener> listenersToNotify, final String key) {
        // Listener callbacks run later on the main looper, not on the committing thread.
        getMainHandler().post(() -> dispatchChange(listenersToNotify, key));
    }

    /**
     * Forgets memory state only and leaves database rows in place. Shown code does not reload
     * cache afterwards, so reads return defaults or overlay values.
     */
    private void clearAll() {
        lock.writeLock().lock();
        try {
            pendingOperations.clear();
            cache.clear();
            memoryCache.reset();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Stops listening to the state manager and empties memory, as ReleasablePreferences asks.
     */
    public void release() {
        SdkContextHolder.getInstance().getStateManager().unRegisterListener((SDKContext.State.StateListener) this);
        SdkContextHolder.getInstance().getStateManager().unRegisterListener((SDKActionListener) this);
        clearAll();
    }

    /**
     * Modes 4 and 5 share the per-app table. Any value outside 1 to 6 throws.
     */
    private Uri getUriForMode() {
        Uri uri;
        switch (mode) {
            case 1:
                uri = sdkUri;
                break;
            case 2:
                uri = appUri;
                break;
            case 3:
                uri = credentialUri;
                break;
            case 4:
            case 5:
                uri = perAppUri;
                break;
            case 6:
                uri = clearUri;
                break;
            default:
                throw new UnsupportedOperationException("Invalid Mode");
        }
        return uri;
    }

    /**
     * Reentrant write locking lets mergeOperations call this while it already holds the lock.
     * Operations and keys are built in the same order so that applyResults can pair them.
     */
    private boolean commitOperations() {
        boolean result = false;
        lock.writeLock().lock();
        try {
            final int opCount = pendingOperations.size();
            final ArrayList<ContentProviderOperation> ops = new ArrayList<>(opCount);
            final ArrayList<String> keys = new ArrayList<>(opCount);
            ContentProviderOperation.Builder builder;
            for (final PendingOperation pop : pendingOperations) {
                final String key = pop.key;
                keys.add(key);

                switch (pop.opType) {
                    case 1:
                        builder = createInsertOperation(key, pop.value);
                        break;
                    case 2:
                        builder = createDeleteOperation(key);
                        break;
                    default:
                        // Propagates to the caller, because only OperationApplicationException and
                        // RemoteException are caught below; finally still empties the pending
                        // list.
                        throw new IllegalArgumentException("no such operation");
                }
                ops.add(builder.build());
            }

            final ContentResolver resolver = this.context.getContentResolver();
            final ContentProviderResult[] results = resolver.applyBatch(authority, ops);
            // Listeners are copied while the lock is held, so registrations made after this commit
            // do not affect its notifications.
            final List<OnSharedPreferenceChangeListener> listenersToNotify = new ArrayList<>(listeners.keySet());

            result = applyResults(results, keys, listenersToNotify);
        } catch (final OperationApplicationException | RemoteException e) {
            AppLogger.errorWithTagAndThrowable(TAG, "syncDB: commit failed, operations=" + pendingOperations, e);
        } finally {
            pendingOperations.clear();
            lock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Stages edits in the overlay only; nothing reaches the provider until commitPending or
     * mergeOperations runs.
     */
    void applyEdits(Set<EditOperation> operations, boolean clear) {
        lock.writeLock().lock();
        try {
            memoryCache.applyChanges(operations, clear);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Sends everything staged in the overlay, including a pending clear, through mergeOperations.
     */
    void commitPending() {
        mergeOperations(memoryCache.toChanges(), memoryCache.isCleared());
    }

    protected ContentProviderOperation.Builder createDeleteOperation(String key) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(contentUri);
        // The base delete matches by key alone across the whole table at contentUri.
        builder.withSelection("settingsKey =?", new String[] {key});
        return builder;
    }

    @Override
    public boolean contains(String key) {
        waitForLoad();
        lock.readLock().lock();
        try {
            // The overlay decides whenever it knows the key or has been cleared. Otherwise the
            // committed cache answers.
            return memoryCache.containsKeyOrCleared(key) ? memoryCache.hasValue(key) : cache.containsKey(key);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void onStateChanged(SDKContext.State state) {
        // Only IDLE drops memory state; other states leave it as it is.
        if (state == SDKContext.State.IDLE) {
            clearAll();
        }
    }

    protected ContentProviderOperation.Builder createInsertOperation(String key, String value) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(contentUri);
        builder.withValue("settingsKey", key);
        builder.withValue("settingsValue", value);
        return builder;
    }

    @Override
    public Editor edit() {
        return new SecurePreferenceEditor(this);
    }

    /**
     * A null selection deletes every row at contentUri.
     */
    protected int deleteAll() {
        ContentResolver contentResolver = this.context.getContentResolver();
        return contentResolver.delete(contentUri, null, null);
    }

    // load the cache from DB
    protected void loadFromDatabase() {
        // Called with the write lock held. Columns 0 and 1 follow the projection order, key then
        // value, and when a key appears twice the later row wins.
        Cursor cursor = queryRows();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(0);
                    String value = cursor.getString(1);
                    cache.put(key, value);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Map<String, String> getAll() {
        waitForLoad();
        lock.readLock().lock();
        try {
            // Returns whatever the overlay produces when laid over cache, so staged edits are
            // visible.
            return memoryCache.applyTo(cache);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean getBoolean(String k, boolean defaultValue) {
        String value = readValue(k);
        // Boolean.parseBoolean returns true only for "true" in any case. A stored "yes" or "1"
        // reads as false.
        return (value == null ? defaultValue : Boolean.parseBoolean(value));
    }

    @Override
    public float getFloat(String k, float defaultValue) {
        String value = readValue(k);
        if (null == value) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value);
        } catch (final NumberFormatException e) {
            // A parse failure becomes ClassCastException, the type SharedPreferences getters use
            // for a value of the wrong type. The same holds for getInt and getLong: "12.5" throws
            // from getInt.
            throw new ClassCastException("can not cast to float");
        }
    }

    @Override
    public int getInt(String k, int defaultValue) {
        String value = readValue(k);
        if (null == value) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            throw new ClassCastException("can not cast to integer");
        }
    }

    @Override
    public long getLong(String k, long defaultValue) {
        String value = readValue(k);
        if (null == value) {
            return defaultValue;
        }

        try {
            return Long.parseLong(value);
        } catch (final NumberFormatException e) {
            throw new ClassCastException("can not cast to long");
        }
    }

    @Override
    public String getString(String k, String defaultValue) {
        String value = readValue(k);
        return (null == value ? defaultValue : value);
    }

    @Override
    public Set<String> getStringSet(final String k, final Set<String> defaultSetValue) {
        Set<String> result = defaultSetValue;
        final String setValue = readValue(k);
        // Sets are stored as JSON array text. For example ["a","b"] becomes an ordered set {a, b}.
        // Text that is not a JSON array is logged and the default is returned, and null or empty
        // text returns the default directly.
        if (!TextUtils.isEmpty(setValue)) {
            try {
                final JSONArray array = new JSONArray(setValue);
                int i = 0;
                final int end = array.length();
                result = new LinkedHashSet<>(end);
                while (i < end) {
                    result.add(array.getString(i++));
                }
            } catch (JSONException e) {
                AppLogger.errorWithTagAndThrowable(TAG, "could not parse string set into json array", e);
            }
        }
        return result;
    }

    @Override
    public void onAction(SDKAction action, Map<String, Object> params) {
        // Only SDK_RESET is handled here, and other actions are ignored.
        switch (action) {
            case SDK_RESET:
                clearAll();
                break;
        }
    }

    boolean mergeOperations(final Set<EditOperation> operations, final boolean clear) {
        waitForLoad();
        AppLogger.debugWithTag(TAG, "mergeEditorOperations: operations=" + operations.size());

        boolean result = true;
        lock.writeLock().lock();
        try {
            // A clear deletes the rows at once through deleteAll, outside the batch, then empties
            // pending operations and cache before the new operations are queued.
            if (clear) {
                AppLogger.debugWithTag(TAG, "mergeEditorOperations: clear requested; deleting everything in content " + contentUri);
                deleteAll();
                pendingOperations.clear();
                cache.clear();
            }

            Map<String, String> insertions = new LinkedHashMap<>();
            LinkedList<String> deletions = new LinkedList<>();

            // Every operation is queued in order, while insertions and deletions track only the
            // final effect per key. Example: put a=1, then delete a, queues both, leaves
            // insertions empty and deletions [a], so cache drops a.
            for (final EditOperation op : operations) {
                switch (op.opType) {
                    case 1:
                        insertions.put(op.key, op.value);
                        deletions.remove(op.key);
                        pendingOperations.add(new PendingOperation(op.key, 1, op.value));
                        break;
                    case 2:
                        pendingOperations.add(new PendingOperation(op.key, 2, null));
                        insertions.remove(op.key);
                        deletions.add(op.key);
                        break;
                    default:
                        break;
                }
            }

            // With nothing to write, the result stays true, so an empty edit or a bare clear
            // counts as success.
            if (pendingOperations.size() > 0) {
                result = commitOperations();

                // cache changes only after a successful batch; on failure it keeps its old values.
                if (result) {
                    cache.putAll(insertions);
                    for (final String delete : deletions) {
                        cache.remove(delete);
                    }
                }
            }
            // Runs whatever the result, so after a failed commit, reads fall back to the unchanged
            // cache.
            memoryCache.revertChanges(operations, clear);
        } finally {
            lock.writeLock().unlock();
        }
        return (result);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        lock.writeLock().lock();
        try {
            // The value is unused; the weak map serves as a set of listeners.
            listeners.put(listener, null);
        } finally {
            lock.writeLock().unlock();
        }
    }

    protected Cursor queryRows() {
        ContentResolver contentResolver = context.getContentResolver();
        // No selection here, so the base class loads every row of its table.
        return contentResolver.query(contentUri, projection, null, null, null);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        lock.writeLock().lock();
        try {
            listeners.remove(listener);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Blocks until the initial load counts the latch down; with no latch it returns at once. An
     * interrupt is logged and the caller proceeds without waiting further.
     */
    void waitForLoad() {
        try {

            if (dataLoadLatch != null) {
                long startTime = System.currentTimeMillis();
                dataLoadLatch.await();
                long end = System.currentTimeMillis();
                long diff = end - startTime;
                // Example: a 2500 ms wait is reported as a loading delay, while a 1999 ms wait is
                // not.
                if ( diff >= 2000L) {
                    String errorMessage = "WaitForDataLoad takes longer than usual. Total time taken: " + diff + " ms";
                    ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.SQLCIPHER_LOADING_DELAY, errorMessage);
                }
            }
        } catch (InterruptedException e) {
            AppLogger.errorWithTag(TAG, "Waiting thread activated");
        }
    }
}
