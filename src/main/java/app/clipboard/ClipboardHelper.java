/*
 * Enforces copy and paste policy on the system clipboard and mirrors copied text to a peer
 * copy-paste channel and to other apps' securepreferences providers. copyText puts either the text
 * or a copy-blocked message on the clipboard under the shared label, then stores the real text in
 * the channel. getClipForPaste uses that label, through isLanrilorClip, to choose between the
 * system clipboard and the channel's local copy. Both policy methods read the DataLossPreventionV2
 * bundle, and copy also honours the clipboard mode from ServiceStatus.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.taskqueue.DefaultTasks;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.sdk.configuration.TypedSettingsAccess;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.CopyPasteChannel;
import com.lanrilor.sdk.p2p.P2PChannel;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.PackageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Helper class for handling Clip data actions.
 */
public class ClipboardHelper {


    /**
     * Picks the paste text in three cases: paste allowed and a foreign clip gives the clipboard
     * text; a clip with the shared label, allowed or not, gives the channel's local copy, because
     * the clipboard may hold only the copy-blocked message; not allowed and foreign gives the
     * paste-blocked string. The result is rewrapped as plain text under the shared label.
     */
    public static ClipData getClipForPaste(Context context, ClipboardManager clipboard, boolean isPasteAllowedByPolicy) {
        String clip = null;

        ClipData clipData = getPrimaryClipOrNull(clipboard);
        if (isPasteAllowedByPolicy && !isLanrilorClip(clipData)) {
            clip = getClipText(clipboard);
        } else {
            // The channel is read before the branch, so even the blocked case can wait up to two
            // seconds on it.
            String localClip = getLocalCopyData(context);
            if (isPasteAllowedByPolicy || isLanrilorClip(clipData)) {
                clip = localClip;
            } else {
                clip = context.getString(ResourceIdsR.pasteBlockedText);
            }
        }

        return ClipData.newPlainText("Lanrilor app content", clip);

    }

    /**
     * Returns the primary clip, or null when the clipboard has none.
     */
    private static ClipData getPrimaryClipOrNull(ClipboardManager clipboard) {
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip() : null;
    }

    /**
     * Returns the copy paste channel of the context, or null when the context provides none.
     *
     * @return {@link P2PChannel}
     */
    private static P2PChannel getCopyPasteChannel(Context context) {
        // Both interfaces are required; a context lacking either yields null, and callers then
        // skip all channel work.
        if (context instanceof ChannelRegistry && context instanceof ServiceListener) {
            return ((ChannelRegistry) context).getChannel(CopyPasteChannel.buildChannelId(context));
        } else {
            return null;
        }
    }

    /**
     * Returns the empty string with no channel or on interrupt, and null when the bundle has no
     * copy_paste_data key.
     */
    private static String getLocalCopyData(Context context) {
        String string = "";
        P2PChannel p2PChannel = getCopyPasteChannel(context);
        if (p2PChannel != null) {
            try {
                Bundle localData = p2PChannel.getLocalBundle(2, TimeUnit.SECONDS);
                string = localData.getString("copy_paste_data");
            } catch (InterruptedException e) {
                AppLogger.errorWithTag("LanriLor Clipbard", "Exception while getting local data from CopyPaste channel");
            }
        }

        return string;
    }

    /**
     * Returns the String value of the clip.
     *
     * @param clipboardManager Android API for accessing the clipboard
     * @return String value of the clip
     */
    private static String getClipText(ClipboardManager clipboardManager) {
        ClipData clip = getPrimaryClipOrNull(clipboardManager);
        // Only the first item's text is read; no primary clip or no text gives an empty string.
        if (clip != null && clip.getItemAt(0) != null && clip.getItemAt(0).getText() != null) {
            return clip.getItemAt(0).getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Determines whether the clip carries the LanriLor clipboard label
     *
     * @param clipData {@link ClipData}
     * @return whether the clip carries the LanriLor clipboard label
     */
    private static boolean isLanrilorClip(ClipData clipData) {
        return (clipData != null && clipData.getDescription() != null && clipData.getDescription().getLabel() != null) && "Lanrilor app content".equalsIgnoreCase(clipData.getDescription().getLabel().toString());
    }

    /**
     * Determines whether paste is allowed by policy
     *
     * @param settings {@link TypedSettingsAccess}
     * @return {@code boolean}
     */
    public static boolean isPasteAllowedByPolicy(TypedSettingsAccess settings) {
        Bundle bundle = settings.getBundle("DataLossPreventionV2");
        // Policy only counts when the bundle exists and EnableDataLossPrevention parses as true;
        // Boolean.parseBoolean accepts only "true" in any case, so a missing EnableCopyPasteInTo
        // allows paste while any other value blocks it.
        if (bundle != null && Boolean.parseBoolean(bundle.getString("EnableDataLossPrevention"))) {
            return Boolean.parseBoolean(bundle.getString("EnableCopyPasteInTo", "true"));
        }
        return true;
    }

    /**
     * Determines whether copy is allowed by policy
     *
     * @param settings    {@link TypedSettingsAccess}
     * @param serviceStatus source of the clipboard mode
     * @return {@code boolean}
     */
    public static boolean isCopyAllowedByPolicy(TypedSettingsAccess settings, ServiceStatus serviceStatus) {
        // The clipboard mode overrides the DLP bundle: 2 blocks, 1 allows, and any other value
        // falls through to the bundle.
        int clipboardMode = serviceStatus.getClipboardMode();
        if (clipboardMode == 2) {
            return false;
        } else if (clipboardMode == 1) {
            return true;
        }

        Bundle bundle = settings.getBundle("DataLossPreventionV2");
        if (bundle != null && Boolean.parseBoolean(bundle.getString("EnableDataLossPrevention"))) {
            // Unlike paste, a missing EnableCopyPaste defaults to blocked; for example, a bundle
            // holding only EnableDataLossPrevention "TRUE" blocks copy but still allows paste.
            return Boolean.parseBoolean(bundle.getString("EnableCopyPaste", "false"));
        }
        return true;
    }

    /**
     * Saves clip to legacy Lanrilor Clip board
     */
    private static void saveToLegacyClipboard(final String clip, final Context context) {
        DefaultTasks.post(() -> {
            List<String> packageNameList = new ArrayList<>();
            packageNameList.addAll(Arrays.asList(PackageUtils.getKnownLanriLorPackages()));
            packageNameList.add("com.sample.airwatchsdk");

            // Packages are tried in turn; a failure for one is logged and the loop goes on with
            // the next.
            for (String packageName : packageNameList) {
                Uri clipboardUri = Uri.parse("content://" + packageName + ".securepreferences").buildUpon().appendPath("clipboardTable").build();
                ContentValues cv = new ContentValues();
                cv.put("clipMimeType", "text/plain");
                cv.put("clipPackage", packageName);
                cv.put("clipData", clip);


                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(clipboardUri, null, null, null, null);

                    if ((cursor != null) && (cursor.getCount() > 0)) {

                        // An existing table is updated at row _id 1 only; an empty or null query
                        // result inserts a row instead.
                        context.getContentResolver().update(clipboardUri, cv, "_id == " + 1, null);
                    } else {
                        context.getContentResolver().insert(clipboardUri, cv);
                    }
                } catch (IllegalArgumentException e) {
                    // No provider for this package: log it and go on with the next one
                    AppLogger.debugWithTag("LanriLor Clipbard", "Package not found for the uri:" + clipboardUri);
                } catch (Exception e) {
                    AppLogger.errorWithTag("LanriLor Clipbard", "Exception while saving to legacy lanrilor clipboard");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Empty or null text does nothing. The channel gets the real text even when the clipboard gets
     * the copy-blocked string, and getClipForPaste reads it back for clips with the shared label;
     * the channel is pushed only if the context provides one.
     */
    public static void copyText(Context context, CharSequence copyText, ClipboardManager clipboardManager, boolean isCopyAllowedByPolicy) {
        if (TextUtils.isEmpty(copyText)) {
            return;
        }

        ClipData clip;
        if (isCopyAllowedByPolicy) {
            clip = ClipData.newPlainText("Lanrilor app content", copyText);
        } else {
            clip = ClipData.newPlainText("Lanrilor app content", context.getString(ResourceIdsR.copyBlockedText));
        }

        clipboardManager.setPrimaryClip(clip);

        Bundle bundle = new Bundle();
        bundle.putString("copy_paste_data", copyText.toString());
        P2PChannel channel = getCopyPasteChannel(context);
        if (channel != null) {
            AppLogger.verboseWithTag("LanriLor Clipbard", "SITHText copied");
            channel.storeData(bundle);
            channel.pushLocalData();
        }

        // Every legacy clipboard is written with an empty string, not the copied text.
        saveToLegacyClipboard("", context);
    }

}
