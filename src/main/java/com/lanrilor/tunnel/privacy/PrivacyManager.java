/*
 * Wraps the shared privacy library singleton: the constructor hands it a private preferences file,
 * createConfig builds the screen's content from app resources and PreferenceStore policy values,
 * and the show methods display that content. An instance has to be constructed before the other
 * methods are called, because the singleton is initialised there. When the user accepts through
 * showPrivacyScreen, the launch flags are written and the analytics opt-in result is stored and
 * passed to Crittercism. The callback variant leaves all of that to the caller's listener.
 */
package com.lanrilor.tunnel.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.privacy.AWPrivacyConfig;
import com.lanrilor.privacy.AWPrivacyContent;
import com.lanrilor.privacy.AWPrivacyPermissionType;
import com.lanrilor.privacy.AWPrivacyUserOptInStatus;
import com.lanrilor.privacy.PrivacyListener;
import com.lanrilor.privacy.PrivacyResult;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.Iterator;

public class PrivacyManager
{
    private Context context = null;

    private SharedPreferences preferences = null;

    public PrivacyManager(Context context)
    {
        this.context = context;
        preferences = context.getSharedPreferences("PRIVACYPREF", Context.MODE_PRIVATE);
        com.lanrilor.privacy.PrivacyManager.INSTANCE.init(preferences);
    }


    public void resetPrivacy()
    {
        com.lanrilor.privacy.PrivacyManager.INSTANCE.clearPreferences();
    }


    /**
     * A null title or summary and an iconId of -1 mean "not given" and leave that part of the
     * content at its default.
     */
    private AWPrivacyContent createContent(String title, String summary, int iconId)
    {
        AWPrivacyContent content = new AWPrivacyContent();

        if (title != null)
        {
            content.setTitle(title);
        }

        if (summary != null)
        {
            content.setSummary(summary);
        }

        if (iconId != -1)
        {
            content.setContentId(iconId);
        }

        return content;
    }

    private AWPrivacyConfig createConfig()
    {
        AWPrivacyConfig config = new AWPrivacyConfig();
        config.setApplicationName(context.getString(R.string.app_name));

        // Show the data sharing option only when analytics is allowed by policy
        if (PreferenceStore.getInstance().getInt("PolicyAllowFeatureAnalytics") == 0)
        {
            config.setDataSharingShow(false);
        }
        else
        {
            config.setDataSharingShow(true);
        }

        // Set your company defined collection policy.
        config.setEnterprisePolicyDescription(context.getString(R.string.gdpr_customer_policy_defined_txt));

        // A link stored in PreferenceStore takes precedence; otherwise a built-in default page is
        // used.
        if (PreferenceStore.getInstance().getString("PrivacyPolicyLink") != null)
            config.setEnterprisePolicyLink(PreferenceStore.getInstance().getString("PrivacyPolicyLink"));
        else
            config.setEnterprisePolicyLink("https://www.vendor.example/help/privacy.html");

        // Keep only the app, device and none item types of the default data collection items
        ArrayList<AWPrivacyContent> dcItemList = AWPrivacyConfig.buildDefaultItems(this.context);
        Iterator<AWPrivacyContent> dcItemIterator = dcItemList.iterator();
        // Items are removed from a shallow clone while the original list is iterated, so the loop
        // never changes the collection it walks and avoids ConcurrentModificationException.
        ArrayList<AWPrivacyContent> dcItemListClone = (ArrayList) dcItemList.clone();

        int typeApp = AWPrivacyConfig.Companion.getTypeApp();
        int typeDevice = AWPrivacyConfig.Companion.getTypeDevice();
        int typeNone = AWPrivacyConfig.Companion.getTypeNone();
        while (dcItemIterator.hasNext())
        {
            AWPrivacyContent item = dcItemIterator.next();
            int itemType = item.getContentType();
            // An item is kept only if its type is app, device or none; every other type is dropped
            // from the clone.
            if (itemType != typeApp && itemType != typeDevice && itemType != typeNone)
            {
                dcItemListClone.remove(item);
            }
        }

        // Add an empty item
        AWPrivacyContent myCollectionItem = new AWPrivacyContent();
        dcItemListClone.add(myCollectionItem);

        config.setDataCollectionItems(dcItemListClone);

        // App permissions
        ArrayList<AWPrivacyContent> appPermissionItemList = new ArrayList<>();

        // Add network permission.
        appPermissionItemList.add(createContent(context.getString(R.string.privacy_network_permission_header),
                context.getString(R.string.privacy_network_permission_text),
                com.lanrilor.privacy.PrivacyManager.INSTANCE.getPermissionLabelRes(AWPrivacyPermissionType.PERMISSION_NETWORK)
        ));

        // The network permission is the only app permission listed.
        config.setAppPermissionItems(appPermissionItemList);

        return config;
    }

    public void applyOptInStatus(PrivacyResult result)
    {
        // Crittercism opt out setting.
        boolean diagnosticOptOut = true;
        // Any status other than ENABLE_ANALYTICS leaves diagnostics opted out.
        if (result.getOptInStatus() == AWPrivacyUserOptInStatus.ENABLE_ANALYTICS)
        {
            diagnosticOptOut = false;
        }
        // The stored flag and the live Crittercism setting always receive the same value.
        PreferenceStore.getInstance().putBoolean("DiagnosticOptOut", diagnosticOptOut);
        Crittercism.setOptOutStatus(diagnosticOptOut);
    }

    public void onPrivacyAccepted(PrivacyResult result)
    {
        // Marks first launch as done and the screen as shown, then applies the opt-in choice.
        PreferenceStore.getInstance().putBoolean("FirstTimeAppLaunch", false);
        PreferenceStore.getInstance().putBoolean("PrivacyScreenShown", true);
        applyOptInStatus(result);
    }

    public void showPrivacyScreen()
    {
        Context activityContext = context;
        AWPrivacyConfig config = createConfig();
        com.lanrilor.privacy.PrivacyManager.INSTANCE.showPrivacyScreen(activityContext, config,
                new PrivacyListener()
                {
                    @Override
                    public void handleEvent(PrivacyResult result)
                    {
                        // Accepting stores the launch flags and applies the opt-in status
                        // through onPrivacyAccepted.
                        onPrivacyAccepted(result);
                    }
                });
    }

    public void showPrivacyScreenWithCallback(PrivacyListener privacyListener)
    {

        // The caller's listener replaces onPrivacyAccepted, so the launch flags and the opt-out
        // are written only if that listener does so itself.
        com.lanrilor.privacy.PrivacyManager.INSTANCE.showPrivacyScreen(context, createConfig(), privacyListener);
    }
}
