/*
 * Exchanges per-channel data between cooperating apps through a content provider at authority
 * <package>.p2p. Incoming query and update calls are matched against ten registered channel paths.
 * They must pass a check that the selection string equals the resolved channel's id and that the
 * calling package is permitted. A query is then answered from the channel's local data, and an
 * update is delivered to the channel. The static pullFromAll and pushToAll go the other way,
 * contacting other packages' providers in parallel on a thread pool through URIs from
 * buildChannelUri.
 */
package com.lanrilor.sdk.p2p;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrilor.keymanagement.unifiedpin.DefaultTokenChannel;
import com.lanrilor.keymanagement.unifiedpin.UnifiedPinChangeChannel;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.util.AppLogger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class P2PProvider extends ContentProvider
{
    protected static String AUTHORITY = null;
    /**
     * UriMatcher(-1) makes match() return -1 for unknown paths, which validateQuery rejects; the
     * paths themselves are added in onCreate.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    private static final int POOL_SIZE;

    static {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Pool size is 6 threads when there are fewer than 4 processors, otherwise one per
        // processor. For example, 2 cores give 6 threads and 8 cores give 8.
        POOL_SIZE = availableProcessors < 4 ? 6 : availableProcessors;
    }

    private static Callable<Void> createPullTask(final Context context, final String pkg, final P2PChannel channel, final String[] proj) {
        return new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AppLogger.debugWithTag("Channel", "pull data from : " + pkg);
                // The remote provider is queried with projection {"2"}, the channel id as the
                // selection and proj as the selection args. The answer is read from the cursor's
                // extras, not its rows.
                Cursor cursor = context.getContentResolver().query(P2PProvider.buildChannelUri(pkg, channel), new String[]{"2"}, channel.getId(), proj, null);
                if (cursor != null) {
                    try {
                        // Data is delivered only when the cursor has extras, has a first row and
                        // the bundle is non-empty; otherwise the pull ends silently.
                        if (cursor.getExtras() != null && cursor.moveToFirst()) {
                            Bundle data = cursor.getExtras();
                            if (!P2PUtils.isEmptyBundle(data)) {
                                channel.onReceiveData(new ComponentName(pkg, ""), data, 2);
                            }
                        }
                    } catch (Throwable e) {
                        // The cursor is closed before rethrowing, so a failed delivery does not
                        // leave it open. The exception then ends up in this task's Future.
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw e;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        };
    }

    /**
     * Deletion is not supported; every call reports zero rows.
     */
    @Override
    public int delete(Uri uri, String s, String[] as) {
        return 0;
    }

    /**
     * The caller identity used by both permission checks and as the sender component of updates;
     * subclasses can override it.
     */
    protected String getSdkIdentifier(Context context) {
        return ServiceSecurity.getCallingPackageId(context);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // AUTHORITY must follow buildChannelUri's <package>.p2p pattern for other apps to reach
        // this provider. The codes 10000 to 10009 registered below are exactly the cases
        // getChannel handles.
        AUTHORITY = getContext().getPackageName() + ".p2p";
        URI_MATCHER.addURI(AUTHORITY, "AnalyticsCommonIDChannel", 10000);
        URI_MATCHER.addURI(AUTHORITY, "CopyPasteChannel", 10001);
        URI_MATCHER.addURI(AUTHORITY, "ServerDetailsP2PChannel", 10002);
        URI_MATCHER.addURI(AUTHORITY, "DefaultTokenChangeChannel", 10003);
        URI_MATCHER.addURI(AUTHORITY, "DefaultTokenChannel", 10004);
        URI_MATCHER.addURI(AUTHORITY, "HmacP2PChannel", 10005);
        URI_MATCHER.addURI(AUTHORITY, "ValidateCredentialP2PChannel", 10006);
        URI_MATCHER.addURI(AUTHORITY, "EnterpriseWipeChannel", 10007);
        URI_MATCHER.addURI(AUTHORITY, "IACertificateIdentifierChannel", 10008);
        URI_MATCHER.addURI(AUTHORITY, "CredentialChannel", 10009);
        return true;
    }

    public static Uri buildChannelUri(String str, P2PChannel p2PChannel) {
        if (p2PChannel == null) {
            return null;
        }

        return Uri.parse("content://" + str + ".p2p/" + p2PChannel.getName());
    }

    /**
     * Persistent channels are removed from the application's ChannelRegistry each time they are
     * checked. The five listed channel types are then allowed only while the context, cast to
     * ChannelRegistry, reports isEmpty(); every other type is allowed.
     */
    private boolean isChannelAllowed(P2PChannel p2PChannel) {
        if (p2PChannel.isPersistent()) {
            AppLogger.debugWithTag("Channel", "initialize sdk for channel " + p2PChannel.getName());
            ((ChannelRegistry) getContext().getApplicationContext()).unregisterChannel(p2PChannel.getId());
        }
        if (p2PChannel instanceof DefaultTokenChannel || p2PChannel instanceof UnifiedPinChangeChannel || p2PChannel instanceof ValidateCredentialP2PChannel || p2PChannel instanceof IaCertificateIdentifierChannel || p2PChannel instanceof CredentialChannel) {
            return ((ChannelRegistry) getContext()).isEmpty();
        }
        return true;
    }

    /**
     * Maps a URI match code to a channel id and looks that id up. Codes 10000 and 10002 use static
     * getters; the others derive the id from the application context. Unknown codes give null.
     */
    protected P2PChannel getChannel(int i) {
        Context context;
        String channelId;
        switch (i) {
            case 10000:
                context = getContext();
                channelId = CommonIdChannel.getChannelId();
                break;
            case 10001:
                context = getContext();
                channelId = CopyPasteChannel.buildChannelId(getContext().getApplicationContext());
                break;
            case 10002:
                context = getContext();
                channelId = ServerDetailsP2PChannel.getChannelId();
                break;
            case 10003:
                context = getContext();
                channelId = UnifiedPinChangeChannel.buildChannelId(getContext().getApplicationContext());
                break;
            case 10004:
                context = getContext();
                channelId = DefaultTokenChannel.buildChannelId(getContext().getApplicationContext());
                break;
            case 10005:
                context = getContext();
                channelId = HmacP2PChannel.getHost(getContext().getApplicationContext());
                break;
            case 10006:
                context = getContext();
                channelId = ValidateCredentialP2PChannel.buildChannelId(getContext().getApplicationContext());
                break;
            case 10007:
                context = getContext();
                channelId = EnterpriseWipeChannel.buildChannelId(getContext().getApplicationContext());
                break;
            case 10008:
                context = getContext();
                channelId = IaCertificateIdentifierChannel.channelIdFor(getContext().getApplicationContext());
                break;
            case 10009:
                context = getContext();
                channelId = CredentialChannel.channelIdFor(getContext().getApplicationContext());
                break;
            default:
                return null;
        }
        return P2PUtils.getChannel(context, channelId);
    }

    /**
     * Submits one pull task for each listed package that is not this app's own and that the
     * channel grants access to. shutdown() only stops new submissions, so this returns while pulls
     * are still running.
     */
    public static void pullFromAll(final Context context, final P2PChannel channel, List<String> pkgs, final String[] proj) {
        ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);
        for (int i = 0; i < pkgs.size(); i++) {
            final String pkg = pkgs.get(i);
            if (!pkg.equals(context.getPackageName())) {
                if (channel.checkAccess(context, pkgs.get(i))) {
                    pool.submit(createPullTask(context, pkg, channel, proj));
                }
            }
        }
        pool.shutdown();
    }

    public static void pushToAll(final Context context, Bundle data, final P2PChannel channel, List<String> pkgs) {
        // A null bundle skips everything and no pool is created.
        if (data != null) {
            // Converted once and shared by every push task.
            final ContentValues values = P2PUtils.toContentValues(data);
            ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);
            Iterator<String> it = pkgs.iterator();
            while (it.hasNext()) {
                final String pkg = it.next();
                if (!pkg.equals(context.getPackageName())) {
                    if (!channel.checkAccess(context, pkg)) {
                        continue;
                    } else {
                        pool.submit(() -> {
                            AppLogger.debugWithTag("Channel", " push data to: " + pkg);
                            // Each push is an update on the remote provider, with the channel id
                            // as the selection string; that is the form update() in this class
                            // validates.
                            context.getContentResolver().update(P2PProvider.buildChannelUri(pkg, channel), values, channel.getId(), new String[]{"2"});
                            return;
                        });
                    }
                }
            }
            // Returns without waiting. Exceptions inside tasks stay in their Futures, which are
            // never read here.
            pool.shutdown();
        }
    }

    /**
     * Accepts only when the URI matches a known channel, the channelId argument (the caller's
     * selection string) equals that channel's id, and ServiceSecurity permits the caller. Each
     * rejection logs its reason and returns false.
     */
    protected boolean validateQuery(Uri uri, String channelId, String callerPackage) {
        String message;
        int matchId = URI_MATCHER.match(uri);
        if (matchId < 0) {
            message = "P2P provider unknown uri";
        } else {
            P2PChannel channel = getChannel(matchId);
            if (channel == null) {
                message = "Channel " + channelId + " is not found: " + matchId;
            } else if (channelId != null && channelId.equals(channel.getId())) {
                if (ServiceSecurity.isCallerPermitted(callerPackage, getContext())) {
                    return true;
                }
                message = "Query is not permitted :" + callerPackage;
            } else {
                message = "Channel is not match: " + channelId + " : " + channel.getId();
            }
        }
        AppLogger.debugWithTag("Channel", message);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String chanld, String[] selectionArgs, String sortOrder) {
        // The selection argument carries the channel id; a failed check is answered with a null
        // cursor.
        if (!validateQuery(uri, chanld, getSdkIdentifier(getContext()))) {
            return null;
        }
        AppLogger.debugWithTag("Channel", "query start");
        int matchedId = URI_MATCHER.match(uri);
        Bundle localData;
        P2PChannel channel = getChannel(matchedId);
        Cursor cursor = null;
        // Null is also returned for unknown channels and for channels isChannelAllowed refuses.
        if (channel != null && isChannelAllowed(channel)) {
            try {

                // With selection args the channel is asked for data matching them; without, for
                // its whole local bundle. Both calls wait up to 2 seconds.
                if (selectionArgs != null)
                    localData = getChannel(matchedId).getLocalData(2, TimeUnit.SECONDS, selectionArgs);
                else
                    localData = getChannel(matchedId).getLocalBundle(2, TimeUnit.SECONDS);
                cursor = P2PUtils.toCursor(localData);
                //Unified pin
                if (projection == null && channel instanceof DefaultTokenChannel) {
                    // Only a null projection on a DefaultTokenChannel sets the pin store flag; rs1
                    // is then blanked when ep1_mk is empty.
                    UnifiedPinComponents applicationContext = (UnifiedPinComponents) getContext().getApplicationContext();
                    applicationContext.getPinStore().getStore().setFlag(true);
                    if (localData.containsKey("rs1") && TextUtils.isEmpty(localData.getString("ep1_mk"))) {
                        localData.putString("rs1", "");
                    }
                }

            } catch (InterruptedException e) {
                // After the log, whatever cursor was built so far is returned; it is null if the
                // interruption came before toCursor.
                AppLogger.errorWithTagAndThrowable("Channel", "local data fetch interrupted: ", e);
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // The caller's package also becomes the sender component handed to the channel.
        String sdkId = getSdkIdentifier(getContext());
        if (!validateQuery(uri, selection, sdkId)) {
            return 0;
        }
        P2PChannel channel = getChannel(URI_MATCHER.match(uri));
        AppLogger.debugWithTag("Channel", "update " + sdkId);
        if (channel != null && isChannelAllowed(channel)) {
            Bundle data = P2PUtils.toBundle(contentValues);
            channel.onReceiveData(new ComponentName(sdkId, ""), data, 2);
        }
        // Zero is returned whether or not data was delivered, so a caller cannot tell a rejection
        // from the count.
        return 0;
    }
}
