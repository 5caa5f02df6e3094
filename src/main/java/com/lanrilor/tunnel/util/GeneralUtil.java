package com.lanrilor.tunnel.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanrilor.sdk.NotificationChannelHelper;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.client.TunnelService;
import com.lanrilor.tunnel.events.ProfileUpdate;
import com.lanrilor.tunnel.model.UidInfo;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.util.PackageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared helpers of the tunnel client: platform levels, string and list rules, assertions, package
 * facts, log paths and the tunnel service's notification. Several names are synonyms that callers
 * use; each delegates to one implementation.
 */
public final class GeneralUtil {

    /** The channel of the tunnel's alerts; LocaleChangeReceiver renames it by this id. */
    private static final String NOTIFICATION_CHANNEL_ID = "VMwareTunnelNotifications";

    /** One DNS label: letters, digits and inner hyphens, at most 63 characters. */
    private static final Pattern DOMAIN_LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");

    private GeneralUtil() {
    }

    private static Context context() {
        return BaseSdkApplication.getAppContext();
    }

    // ---- platform levels ----

    public static boolean isAndroidOOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isOreoOrLater() {
        return isAndroidOOrAbove();
    }

    public static boolean isOreoOrHigher() {
        return isAndroidOOrAbove();
    }

    public static boolean isOreoOrAbove() {
        return isAndroidOOrAbove();
    }

    public static boolean isAtLeastOreo() {
        return isAndroidOOrAbove();
    }

    public static boolean supportsNotificationChannels() {
        return isAndroidOOrAbove();
    }

    /** Network callbacks with a PendingIntent and validated networks exist from Android M. */
    public static boolean isAndroidMOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidQOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    // ---- values ----

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isNonEmpty(String value) {
        return isNotEmpty(value);
    }

    public static boolean isValidString(String value) {
        return isNotEmpty(value);
    }

    public static boolean isValidPath(String path) {
        return isNotEmpty(path);
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /** Null-safe equality of two strings. */
    public static boolean areEqual(String first, String second) {
        return TextUtils.equals(first, second);
    }

    /**
     * A search domain the tunnel interface accepts: dot-separated DNS labels (a trailing dot
     * allowed), 253 characters at most.
     */
    public static boolean isValidSearchDomain(String domain) {
        if (!isNotEmpty(domain)) {
            return false;
        }
        String name = domain.endsWith(".") ? domain.substring(0, domain.length() - 1) : domain;
        if (name.isEmpty() || name.length() > 253) {
            return false;
        }
        for (String label : name.split("\\.", -1)) {
            if (!DOMAIN_LABEL.matcher(label).matches()) {
                return false;
            }
        }
        return true;
    }

    // ---- assertions ----

    /** Stops the caller with an IllegalArgumentException when the condition does not hold. */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Assertion failed");
        }
    }

    public static void assertCondition(boolean condition) {
        assertTrue(condition);
    }

    public static void checkCondition(boolean condition) {
        assertTrue(condition);
    }

    public static void checkValid(boolean condition) {
        assertTrue(condition);
    }

    // ---- lists ----

    /**
     * Orders two lists element by element, then by length; a null list counts as empty. Returns
     * 0 only when both hold equal elements in the same order.
     */
    public static <T extends Comparable<? super T>> int compareLists(List<T> first, List<T> second) {
        List<T> lhs = first == null ? Collections.<T>emptyList() : first;
        List<T> rhs = second == null ? Collections.<T>emptyList() : second;
        int common = Math.min(lhs.size(), rhs.size());
        for (int i = 0; i < common; i++) {
            T left = lhs.get(i);
            T right = rhs.get(i);
            int result = left == null ? (right == null ? 0 : -1) : (right == null ? 1 : left.compareTo(right));
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(lhs.size(), rhs.size());
    }

    public static <T extends Comparable<? super T>> boolean isListIdentical(List<T> first, List<T> second) {
        return compareLists(first, second) == 0;
    }

    // ---- packages ----

    public static boolean isPackageInstalled(String packageName) {
        if (!isNotEmpty(packageName)) {
            return false;
        }
        try {
            context().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return isPackageInstalled(packageName);
    }

    public static boolean isAnyPackageInstalled(List<String> packageNames) {
        if (packageNames != null) {
            for (String packageName : packageNames) {
                if (isPackageInstalled(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the package is installed and enabled; a missing package throws. */
    public static boolean isPackageAvailable(String packageName) throws PackageManager.NameNotFoundException {
        return context().getPackageManager().getApplicationInfo(packageName, 0).enabled;
    }

    /** The tunnel client itself is never routed through its own tunnel. */
    public static boolean isPackageExcluded(String packageName) {
        return context().getPackageName().equals(packageName);
    }

    public static boolean isExcludedPackage(String packageName) {
        return isPackageExcluded(packageName);
    }

    public static boolean isPackageSupported(String packageName) {
        return !isPackageExcluded(packageName);
    }

    public static List<String> getInstalledPackages() {
        List<String> packageNames = new ArrayList<>();
        for (ApplicationInfo info : context().getPackageManager().getInstalledApplications(0)) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }

    /**
     * The uid of an installed package and the other packages sharing it (null when none does),
     * or null when the package is not installed.
     */
    public static UidInfo getUidInfo(String packageName) {
        if (!isNotEmpty(packageName)) {
            return null;
        }
        PackageManager packageManager = context().getPackageManager();
        try {
            int uid = packageManager.getApplicationInfo(packageName, 0).uid;
            String[] sharing = packageManager.getPackagesForUid(uid);
            return new UidInfo(uid, packageName, sharing != null && sharing.length > 1 ? sharing : null);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- app and device facts ----

    public static String getVersionName() {
        return PackageUtils.getVersionName(context(), context().getPackageName());
    }

    public static String getAppVersionName() {
        return getVersionName();
    }

    /** The app's version code, or 0 when the package cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getBuildNumber() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getAppVersionCode() {
        return getBuildNumber();
    }

    /** The name the user gave the device, else its model, else the device UDID. */
    public static String getDeviceName(Context context, String deviceUdid) {
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME) : null;
        if (!isNotEmpty(name)) {
            name = Build.MODEL;
        }
        return isNotEmpty(name) ? name : deviceUdid;
    }

    /** The country of the current mobile network, else of the SIM, else of the locale (upper case). */
    public static String getLocationIsoCode() {
        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony == null ? null : telephony.getNetworkCountryIso();
        if (!isNotEmpty(iso) && telephony != null) {
            iso = telephony.getSimCountryIso();
        }
        if (!isNotEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    // ---- logs ----

    /** Where LoggerService keeps its rotating logcat files. */
    public static String getLogDirectoryPath() {
        File base = context().getExternalFilesDir(null);
        if (base == null) {
            base = context().getFilesDir();
        }
        return base.getAbsolutePath() + "/vmware/tunnel/debugLogs";
    }

    /** The path of logcat file number %d. */
    public static String getLogFilePathFormat() {
        return getLogDirectoryPath() + "/TunnelDebugLog%d.txt";
    }

    /** Where the in-memory tunnel logs are dumped before they are shared; the folder exists. */
    public static String getLogsDirectory() {
        return context().getCacheDir().getAbsolutePath();
    }

    /** The files the log export attaches: copied logs, dumps and zipped debug logs. */
    public static boolean isLogFile(String path) {
        if (!isNotEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".log") || lower.endsWith(".txt") || lower.endsWith(".zip");
    }

    /** Copies the source file's bytes into the destination file. */
    public static void copyFile(File source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    /** Switches debug logging and the logcat capture of LoggerService together. */
    public static void setDebugLogsEnabled(boolean enabled) {
        VpnLogger.setDebugEnabled(enabled);
        if (enabled) {
            LoggerService.startLogging(context(), false);
        } else {
            LoggerService.stopLogging(context());
        }
    }

    // ---- notifications and messages ----

    /** Creates (or updates) the channel of the tunnel's alerts and returns it. */
    public static NotificationChannel getNotificationChannel(Context context) {
        NotificationChannelHelper helper = new NotificationChannelHelper(context);
        helper.createChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.noti_tunnel_channel_name),
                context.getString(R.string.noti_tunnel_channel_desc), NotificationManager.IMPORTANCE_DEFAULT);
        return helper.getNotificationManager().getNotificationChannel(NOTIFICATION_CHANNEL_ID);
    }

    public static NotificationChannel createNotificationChannel(Context context) {
        return getNotificationChannel(context);
    }

    /**
     * Hands the text to TunnelService's notification; ongoing keeps the service in the
     * foreground, otherwise the notification can be dismissed.
     */
    public static void showStatusNotification(String text, boolean ongoing) {
        EventBus.getDefault().post(new ProfileUpdate(text, ongoing));
    }

    public static void showNoProfileNotification(String text, boolean ongoing) {
        showStatusNotification(text, ongoing);
    }

    public static void showNotification(String text) {
        showStatusNotification(text, true);
    }

    public static void showServiceNotification(String text) {
        showNotification(text);
    }

    public static void updateServiceNotification(String text) {
        showNotification(text);
    }

    /** Shows the text as a toast, from any thread. */
    public static void showMessage(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Starts TunnelService (as a foreground service from Android O) with the given notification text. */
    public static void startFsmService(String text) {
        Intent intent = new Intent(context(), TunnelService.class);
        if (isAndroidOOrAbove()) {
            context().startForegroundService(intent);
        } else {
            context().startService(intent);
        }
        showNotification(text);
    }
}
