package com.lanrilor.login.branding;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.lanrilor.sdk.configuration.TypedSettingsAccess;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;

import java.io.File;
import java.net.MalformedURLException;

/**
 * The branding the console sets in the SDK settings' "Branding" section: a primary colour
 * ("PrimaryColor", e.g. "#0079B8") and the app and company logos ("LogoUrl", "CompanyLogoUrl";
 * a path without a host is on the console). Logos are downloaded once into the app's files and
 * fetched again only when the console's copy changed (ETag). Disabled branding applies nothing.
 */
public class BrandingController implements BrandingApplier {

    private static final String SECTION = "Branding";

    private final TypedSettingsAccess settings;
    private final SDKDataModel dataModel;
    private final Context context;
    private final boolean enabled;
    /**
     * Logos are decoded on a worker thread, and callbacks are posted here so screens get them on
     * the main thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public BrandingController(TypedSettingsAccess settings, SDKDataModel dataModel, Context context, boolean enabled) {
        this.settings = settings;
        this.dataModel = dataModel;
        // Holds the application context where there is one, so that a long download does not keep
        // an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.enabled = enabled;
    }

    @Override
    public Integer getPrimaryColor() {
        String color = value("PrimaryColor");
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            // Takes #RRGGBB, #AARRGGBB and a few colour names; anything else throws and counts as
            // no colour.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            AppLogger.warnWithTag("BrandingController", "not a colour: " + color);
            return null;
        }
    }

    @Override
    public void loadLogo(LogoCallback callback, int width, int height) {
        load("LogoUrl", "branding_logo", callback, width, height);
    }

    @Override
    public void loadCompanyLogo(LogoCallback callback, int width, int height) {
        load("CompanyLogoUrl", "branding_company_logo", callback, width, height);
    }

    @Override
    public void applyBackgroundColor(View view) {
        Integer color = getPrimaryColor();
        if (color != null && view != null) {
            view.setBackgroundColor(color);
        }
    }

    private String value(String key) {
        // When branding is disabled or there are no settings, every value reads as missing, so
        // nothing is applied.
        if (!enabled || settings == null) {
            return null;
        }
        // A failing settings read counts as a missing value rather than breaking the screen.
        try {
            return settings.getValue(SECTION, key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void load(String key, String name, LogoCallback callback, int width, int height) {
        String url = value(key);
        // A missing address or a size of zero or less loads nothing; this also keeps decode from
        // dividing by zero.
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return;
        }
        if (url.startsWith("/")) {
            url = "https://" + dataModel.getHost() + url;
        }
        final String address = url;
        // Each load downloads and decodes on its own thread, off the main thread.
        new Thread(() -> {
            File logo = download(address, new File(context.getFilesDir(), name));
            // An earlier copy is still decoded when the download fails or the server answers not
            // modified.
            Bitmap bitmap = logo.exists() ? decode(logo, width, height) : null;
            if (bitmap != null) {
                mainThread.post(() -> callback.onLogoLoaded(bitmap));
            }
        }, "branding").start();
    }

    private File download(String url, File target) {
        SharedPreferences eTags = context.getSharedPreferences("branding", Context.MODE_PRIVATE);
        // The ETag is sent only while the file it describes exists; an empty one asks for the
        // whole logo.
        String eTag = target.exists() ? eTags.getString(url, "") : "";
        FileDownloadMessage message = new FileDownloadMessage(url, eTag, target.getPath());
        try {
            message.send();
        } catch (MalformedURLException e) {
            AppLogger.warnWithTag("BrandingController", "bad logo address " + url);
            return target;
        }
        Pair<File, String> fileAndEtag = message.getFileAndEtag();
        // The ETag is saved only after the new file has taken the target's place, so it describes
        // the file on disk.
        if (fileAndEtag.first != null && fileAndEtag.first.renameTo(target)) {
            eTags.edit().putString(url, fileAndEtag.second).apply();
        }
        return target;
    }

    /** The logo scaled down to fit the size, keeping its proportions. */
    private static Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For a 1000x500 logo at 200x200 the sample is min(5, 2) = 2, which decodes at 500x250.
        options.inSampleSize = Math.max(1, Math.min(bounds.outWidth / width, bounds.outHeight / height));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        // Scales down only: 500x250 into 200x200 gives 0.4 and 200x100. A smaller logo stays as
        // decoded.
        float scale = Math.min(1f, Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()));
        // max(1, ...) keeps a very thin logo from rounding to a width or height of zero.
        return scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true) : bitmap;
    }
}
