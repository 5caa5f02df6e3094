/*
 * Settings screen built from XmlResources.appInfoPreferences that shows the installed version name
 * as a summary and opens LegalActivity when the legal entry is tapped.
 */
package app.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanrilor.core.XmlResources;
import com.lanrilor.ui.activity.LegalActivity;
import com.lanrilor.util.AppLogger;

public class AppInfoFragment extends PreferenceFragmentCompat {
    private static final String TAG = AppInfoFragment.class.getSimpleName();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(XmlResources.appInfoPreferences);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls onCreatePreferences, so the keyed entries exist before
        // findPreference runs below.
        super.onCreate(savedInstanceState);

        Preference versionPreference = findPreference("key_app_version");
        // Kept as the summary if the package lookup throws.
        String versionName = "-";
        try {
            // Flags 0 request only basic package info, which is enough for versionName.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.errorWithTagAndThrowable(TAG, "Unable to retrieve version.", e);
        }
        versionPreference.setSummary(versionName);

        findPreference("key_legal").setOnPreferenceClickListener(preference -> {
            // Returning true marks the click handled; openLegalActivity's own result is not used.
            openLegalActivity(preference);
            return true;
        });


    }

    private boolean openLegalActivity(Preference preference) {
        Intent intent = new Intent(getActivity(), LegalActivity.class);
        startActivity(intent);
        return true;
    }
}
