/*
 * Shows and cancels an ongoing input-required notification, keeping its id in default shared
 * preferences behind the RetryCounter methods. getAttemptLimit first cancels any stored
 * notification and picks a random id. It posts the notification only when the token service has a
 * token, but saves the id either way. resetCounter cancels the stored id and writes 0 back; 0 can
 * mean "none" because every generated id is at least 5000. The constructor registers with the
 * global state manager, so any non-IDLE state cancels the notification.
 */
package com.lanrilor.keymanagement.unifiedpin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.keymanagement.unifiedpin.token.RetryCounter;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.sdk.NotificationChannelHelper;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NotificationUtils;

import java.util.Random;

/*
 *
 * Class to handle displaying/canceling the local notification
 * that will be triggered if a user input is required
 */
public class PinNotificationManager implements RetryCounter, SDKContext.State.StateListener {

    /**
     * Ids from 150000 to 200000 go with a posted notification; ids from 5000 to 150000 are only
     * saved.
     */
    private static final int MAX_ITERATIONS = 200000;
    private static final int MIN_ITERATIONS = 5000;
    private static final int MIN_BOUND = 150000;
    private static final String PBE_NOTIFICATION_ID_KEY = "unified_pin_notification";
    private final Context context;


    public PinNotificationManager(Context context) {
        this.context = context;
        // The instance is registered on construction, so state changes can arrive as soon as it
        // exists.
        SdkContextHolder.getInstance().getStateManager().registerListener(this);
    }

    private Notification buildNotification() {
        String message = String.format(context.getString(ResourceIdsR.inputRequiredMessageFormat), SdkLoginSettings.getAppLabel(context));
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // contents; newer Android releases require an explicit mutability flag.
        PendingIntent resultPendingIntent = PendingIntent.getActivities(context, 1, new Intent[]{getRotationIntent()}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "sdk_framework_sso");
        NotificationUtils.INSTANCE.applyNotificationStyle(notificationBuilder, context);
        // Marked ongoing, so the user cannot swipe it away; it stays until resetCounter cancels it
        // by id.
        notificationBuilder.setContentTitle(context.getString(ResourceIdsR.inputRequiredTitle))
                .setContentText(message)
                .setOngoing(true)
                .setContentIntent(resultPendingIntent);

        // Notification channels exist only from Android 8.0, and this channel id must match the
        // one given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(context);
            notificationChannelHelper.createChannel(
                    "sdk_framework_sso",
                    context.getString(ResourceIdsR.ssoChannelName),
                    context.getString(ResourceIdsR.ssoChannelDescription),
                    NotificationManager.IMPORTANCE_DEFAULT);
        }

        return notificationBuilder.build();
    }

    /**
     * Get a pseudo-random number between min and max, inclusive.
     * The difference between min and max can be at most
     * <code>Integer.MAX_VALUE - 1</code>.
     *
     * @param min Minimum value
     * @param max Maximum value.  Must be greater than min.
     * @return Integer between min and max, inclusive.
     * @see java.util.Random#nextInt(int)
     */
    private static int randomBetween(int min, int max) {

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = 0;
        if (min < max) {
            Random rand = new Random();
            // nextInt(n) yields 0 to n-1, so adding 1 to the span makes max reachable. For 5000
            // and 150000, nextInt(145001) gives 0 to 145000, and adding 5000 gives 5000 to 150000.
            randomNum = rand.nextInt((max - min) + 1) + min;
        } else {
            // Equal bounds are rejected too, so min must be strictly below max.
            throw new IllegalArgumentException("max must be greater than min");
        }
        return randomNum;
    }

    private Intent getRotationIntent() {
        return ((UnifiedPinComponents) context.getApplicationContext()).getUnlockIntent();
    }

    private TokenService getTokenChannel() {
        return ((UnifiedPinComponents) context.getApplicationContext()).getTokenService();
    }

    @SuppressLint("CommitPrefEdits")
    private void clearNotificationId() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(PBE_NOTIFICATION_ID_KEY, 0);
        // commit writes synchronously, so the new value is persisted before the method returns.
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    private void saveNotificationId(int notifyId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(PBE_NOTIFICATION_ID_KEY, notifyId);
        editor.commit();
    }

    /*
     * getRemainingAttempts
     *
     * This will be used to hold the notification id of the token rotation notification
     * to be displayed for the user to provide input
     */
    @Override
    public synchronized Integer getRemainingAttempts() {
        SharedPreferences preferences = getPreferences();
        int notifyId = preferences.getInt(PBE_NOTIFICATION_ID_KEY, 0);

        // 0 is both the default and the cleared value, and is reported as null to mean no
        // notification.
        if (notifyId == 0) {
            return null;
        } else {
            return notifyId;
        }
    }

    /*
     * resetCounter
     *
     * Cancels the stored notification, if there is one
     */
    @Override
    public synchronized void resetCounter() {
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Integer notifyId = getRemainingAttempts();

        // Nothing happens when no id is stored; otherwise the notification is cancelled and then
        // the id is cleared.
        if (notifyId != null && notifyId > 0) {
            AppLogger.debugWithTag("PBEChannelToken", "PBE: cancelNotifyInput " + notifyId);
            notificationManager.cancel(notifyId);
            clearNotificationId();
        }
    }

    @Override
    public synchronized int getAttemptLimit() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling first keeps the previous notification from being left on screen once its id
        // is overwritten.
        resetCounter();

        int notifyID;
        //determine whether or not to display and save the notification id
        if (getTokenChannel().hasToken()) {
            notifyID = randomBetween(MIN_BOUND, MAX_ITERATIONS);
            notificationManager.notify(notifyID, buildNotification());
            saveNotificationId(notifyID);
        } else {
            notifyID = randomBetween(MIN_ITERATIONS, MIN_BOUND);
            saveNotificationId(notifyID);
        }
        return notifyID;
    }

    @Override
    public void onStateChanged(SDKContext.State state) {
        // Every state except IDLE cancels the pending input notification.
        if (state != SDKContext.State.IDLE) {
            resetCounter();
        }
    }

    /**
     * Protected, so a subclass can supply another preference store.
     */
    protected SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
