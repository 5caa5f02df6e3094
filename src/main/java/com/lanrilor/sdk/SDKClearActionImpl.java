/*
 * Wipes SDK and app state in layered scopes, with clear(Type) as the entry point. SDK and APP
 * clear the matching configuration plus secure preferences. OG_USER drops tenant, certificate and
 * SDK-scope data without resetting the SDK context. ALL runs clearAll, the full wipe that also
 * removes keys, tokens and files and re-initialises the context. clearConfiguration and
 * clearSecurePreference share the same SDK/APP/ALL split. Several helpers skip work while the SDK
 * context is IDLE, and every preference edit uses commit, so each removal is written synchronously
 * before the next step.
 */
package com.lanrilor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.preference.PreferenceManager;

import com.lanrilor.app.KoinBootstrap;
import com.lanrilor.apteligent.ApteligentServiceClient;
import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.SDKAndroidKeystore;
import com.lanrilor.crypto.SDKAndroidKeystoreException;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.keymanagement.unifiedpin.UnifiedPinCleaner;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.net.ETagCache;
import com.lanrilor.net.securechannel.ComplianceLogger;
import com.lanrilor.sdk.SDKClearAction.Type;
import com.lanrilor.sdk.certificate.CertificateAuthHelper;
import com.lanrilor.sdk.context.SDKAction;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ComplianceManager;
import com.lanrilor.util.FileUtils;
import com.lanrilor.util.ReportAdapterUtils;
import com.lanrilor.util.SecurePreferenceUtils;
import com.vmware.ws1.wha.WorkHourAccess;

import app.taskqueue.CoroutineLauncher;

import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Keep
public class SDKClearActionImpl implements SDKClearAction
{

    private static final String TAG = "SDKClearActionImpl";

    private Context context;

    public SDKClearActionImpl(Context context)
    {
        // Keeps only the application context, so clearTokenKeys' UnifiedPinComponents check tests
        // the Application object.
        this.context = context.getApplicationContext();
    }

    private void clearAWRootAndSecureChannelCert()
    {
        OpenSSLCryptUtil.clearAwRoot();
        ComplianceLogger.deleteCertificateFiles(context);
    }

    private void clearAppConfiguration()
    {
        // Removes the persisted appSettings entry first, then clears the object returned by
        // getAppConfiguration.
        SdkContextHolder.getSdkContext().getSecurePreferences().edit().remove("appSettings").commit();
        SdkContextHolder.getSdkContext().getAppConfiguration().clear();
    }

    private void clearAppSecurePreference()
    {
        // While the context is IDLE the app secure preference maps are left untouched;
        // clearCredentialsSecurePreference and clearIACert use the same guard.
        if (SdkContextHolder.getSdkContext().getCurrentState() != SDKContext.State.IDLE)
        {
            Map targetMap = SdkContextHolder.getSdkContext().getAppSecurePreferences();
            if (targetMap != null)
            {
                // Walks a copy of the map, so a change to the context's map during the commits
                // cannot disturb the iteration.
                Map wrappedList = new HashMap(targetMap);
                for (Iterator iterator = wrappedList.entrySet().iterator(); iterator.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    ((SharedPreferences)entry.getValue()).edit().clear().commit();
                }
            }
            // Also deletes the appSettingsTable contents through the app's securepreferences
            // content provider.
            deletePreferenceTable("appSettingsTable");
        }
    }

    private void clearApteligentToken()
    {
        // Runs resetTenantMode as a launched task, so it may still be pending when the wipe
        // returns.
        CoroutineLauncher.launch(KoinJavaComponent.get(ApteligentServiceClient.Helper.class)::resetTenantMode);
    }

    private void clearAwsdkPreferences()
    {
        SharedPreferences sharedPrefs = this.context.getSharedPreferences("awsdk_preferences", 0);
        List keys = Arrays.asList(new String[] { "dbHashcode", "awsdk_copy_key" });
        // The two keys and the backup file are overwritten by the zeroize helpers before the
        // preference file is cleared.
        SecurePreferenceUtils.zeroizePreferences(sharedPrefs, keys);

        File backupFile = new File(this.context.getFilesDir(), "awsdk_backup.txt");
        FileUtils.zeroizeFile(backupFile.getAbsolutePath(), backupFile.length());

        sharedPrefs.edit().clear().commit();
    }

    private void clearCredentialsSecurePreference()
    {
        if (SdkContextHolder.getSdkContext().getCurrentState() != SDKContext.State.IDLE) {
            SdkContextHolder.getSdkContext().getCredentialsSecurePreferences().edit().clear().commit();
        }
    }

    private void clearDataModelCache()
    {
        SDKDataModel ds = KoinJavaComponent.get(SDKDataModel.class);
        ds.clearCache();
    }

    private void clearIACert()
    {
        if (SdkContextHolder.getSdkContext().getCurrentState() != SDKContext.State.IDLE) {
            CertificateAuthHelper.clearAuthAlias();
        }
    }

    private void clearMasterKey()
    {
        CryptoStore.wipe(this.context);
    }

    private void clearSDKConfiguration()
    {
        ETagCache.INSTANCE.clearEtags();

        SdkContextHolder.getSdkContext().getSecurePreferences().edit().remove("sdkSettings").commit();
        SdkContextHolder.getSdkContext().getSDKConfiguration().clear();
    }

    private void clearSDKKeyStore()
    {
        SdkContextHolder.getSdkContext().getKeyStore().clear();
    }

    private void clearSDKSecurePreference()
    {
        ReportAdapterUtils.reportPreferenceErrors(this.context,
                PreferenceErrorListener.PreferenceErrorCode.APP_STATUS_ENDPOINT, "Clear secure preference");
        clearConfiguration(Type.ALL);
        SdkContextHolder.getSdkContext().getSecurePreferences().edit().clear().commit();
        clearDefaultSharedPreferenceKeys();
    }

    private void clearSecureChannelData() {
        ComplianceLogger.deleteCertificateFiles(this.context);
    }

    private void clearTokenKeys()
    {
        // These components are reachable only when the Application class implements
        // UnifiedPinComponents; otherwise only temp_unifiedpin is cleared.
        if ((this.context instanceof UnifiedPinComponents))
        {
            try
            {
                ((UnifiedPinComponents)this.context).getEscrowKeyManager().reset();
                ((UnifiedPinComponents)this.context).getRetryCounter().resetCounter();
                ((UnifiedPinComponents)this.context).getTokenService().clearToken();
                ((UnifiedPinComponents)this.context).getPinStore().clear();
            }
            catch (IllegalStateException ex)
            {
                // If any of the four calls throws IllegalStateException, the remaining calls are
                // skipped and TokenBundles.clear runs as the fallback.
                AppLogger.errorWithTagAndThrowable(TAG,
                        "Exception while clearing token keys due to openssl loading", ex);
                TokenBundles.clear(this.context);
            }
        }
        this.context.getSharedPreferences("temp_unifiedpin", 0).edit().clear().commit();
    }

    private void clearsqlCipherPreference()
    {
        SharedPreferences sharedPrefs = this.context.getSharedPreferences("sqlcipher_preferences", 0);
        sharedPrefs.edit().clear().commit();
    }

    private void deletePreferenceTable(String tableName)
    {
        String authority = this.context.getPackageName() + ".securepreferences";
        Uri uri = Uri.parse("content://" + authority).buildUpon().appendPath(tableName).build();
        this.context.getContentResolver().delete(uri, null, null);
    }

    @Override
    public void clear(Type type)
    {
        switch (type)
        {
            // clearSDKSecurePreference itself calls clearConfiguration(ALL), so the SDK case also
            // clears the app configuration.
            case SDK:
                clearSDKConfiguration();
                clearSDKSecurePreference();
                break;
            case APP:
                clearAppConfiguration();
                clearAppSecurePreference();
                break;
            case ALL:
                clearAll();
                break;
            case OG_USER:
                // OG_USER clears SDK-scope secure data and certificates but keeps app secure
                // preferences, token keys and the current SDK context.
                clearApteligentToken();
                UnifiedPinCleaner.syncCancelAcrossApps(this.context);
                clearConfiguration(Type.ALL);
                clearAWRootAndSecureChannelCert();
                clearIACert();
                clearSecurePreference(Type.SDK);
                break;
        }
    }

    @Deprecated
    public void clearAll()
    {
        AppLogger.infoWithTag(TAG, "clear all data");
        // The flag stays 1 during the wipe and returns to 0 near the end, which happens only if
        // every step before it completes without throwing.
        KoinJavaComponent.get(SynchronizedFlag.class).setValue(1);

        clearApteligentToken();
        clearAWRootAndSecureChannelCert();
        clearTokenKeys();
        // Configuration and secure preferences are cleared while the old SDK context and its
        // preference objects are still in place.
        clearConfiguration(Type.ALL);
        clearSecurePreference(Type.ALL);
        clearsqlCipherPreference();
        clearAwsdkPreferences();

        // Listeners hear SDK_RESET while the old context still exists; the holder is then reset
        // and a new context initialised with the application context.
        SdkContextHolder.getSdkContext().getActionPublisher().publishAction(SDKAction.SDK_RESET);
        SdkContextHolder.reset();

        SdkContextHolder.getSdkContext().init(this.context);
        LanriLorDevice.resetDeviceUuid(this.context);

        clearPuzzleBoxData();
        clearSecureChannelData();
        LoginSessionManager.clearSession();
        WorkHourAccess.Companion.getController().disablePolicy();
        clearMasterKey();
        deletePreferenceTable("clearSharedPreference");
        KoinJavaComponent.get(SynchronizedFlag.class).setValue(0);

        // Koin is reset after the last KoinJavaComponent.get call, which sets SynchronizedFlag
        // back to 0.
        KoinBootstrap.instance.reset();

        AppLogger.infoWithTag(TAG, "Wipe completed");
    }

    public void clearConfiguration(Type type)
    {
        switch (type)
        {
            case SDK:
                clearSDKConfiguration();
                break;
            case APP:
                clearAppConfiguration();
                break;
            case ALL:
                clearSDKConfiguration();
                clearAppConfiguration();
                break;
        }
    }

    protected void clearDefaultSharedPreferenceKeys()
    {
        // Removes only the passcode_escrowed key; all other default preferences stay.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("passcode_escrowed").commit();
    }

    protected void clearPuzzleBoxData()
    {
        OpenSSLCryptUtil cryptUtil = OpenSSLCryptUtil.getInstance();
        // A null instance means nothing is deleted. The DefInitPassword keystore key is removed
        // only on Android M and later, and a keystore failure is logged without stopping the wipe.
        if ((cryptUtil != null) && (cryptUtil.hasPuzzleBox(this.context))) {
            cryptUtil.deletePuzzleBox(this.context);
            cryptUtil.setPuzzleBoxInitialized(this.context, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try
                {
                    SDKAndroidKeystore.obtain(this.context).deleteKey("DefInitPassword");
                }
                catch (SDKAndroidKeystoreException ex)
                {
                    AppLogger.errorWithTagAndThrowable(TAG, "Unable to clear puzzlebox key from keystore", ex);
                }
            }
        }
    }

    public void clearSecurePreference(Type type)
    {
        // The first switch clears storage per scope; the second adds the data model cache and
        // compliance reset for SDK and ALL only, so APP skips them.
        switch (type)
        {
            case SDK:
                clearSDKSecurePreference();
                clearCredentialsSecurePreference();
                clearSDKKeyStore();
                break;
            case APP:
                clearAppSecurePreference();
                break;
            case ALL:
                clearAppSecurePreference();
                // Under ALL, clearSDKSecurePreference again clears both configurations through
                // clearConfiguration(ALL).
                clearSDKSecurePreference();
                clearCredentialsSecurePreference();
                clearSDKKeyStore();
                deletePreferenceTable("clearSharedPreference");
                break;
        }
        switch (type)
        {
            case SDK:
            case ALL:
                clearDataModelCache();
                ComplianceManager.clearCompliance();
        }
    }
}
