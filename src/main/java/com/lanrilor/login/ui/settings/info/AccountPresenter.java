/*
 * Presenter behind the info settings page, acting on the screen only through InfoView.
 * deleteAccount shows progress and starts an app wipe tagged as a user account-and-service delete,
 * whose outcome is only logged. checkSetup needs the application object to implement
 * SdkContextController.SettingsRequest; it then asks the controller to configure the SDK, and on
 * success fetches and runs compliance settings, reporting the outcome through
 * view.showErrorMessage with either the fetched or the fetch-failed string.
 */
package com.lanrilor.login.ui.settings.info;

import com.lanrilor.core.StringIds;
import com.lanrilor.core.compliance.ComplianceHelper;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.AppWipeHandler;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;

import org.koin.java.KoinJavaComponent;

class AccountPresenter {

    private final InfoView view;
    /**
     * Resolved from the Koin container when the presenter is constructed, so Koin must already be
     * started at that point.
     */
    private SdkContextController contextManager = KoinJavaComponent.get(SdkContextController.class);
    private ComplianceHelper complianceManager = new ComplianceHelper();

    AccountPresenter(InfoView view) {
        this.view = view;
    }

    void deleteAccount() {
        view.showProgress();
        AppLogger.warnWithTag("SettingsFragmentPresent", "deleting user account and clear app data");
        // The wipe gets the application context, which outlives the fragment; both of its
        // callbacks only write to the log and never touch the view.
        new AppWipeHandler(view.getContext().getApplicationContext(),
                new SDKDataModelImpl(),
                new SdkContextController.ResultCallback() {
                    @Override
                    public void onError(LanriLorSDKException error) {
                        AppLogger.infoWithTag("SDKClearApp", "failed in account delete");
                    }

                    @Override
                    public void onResult(int result, Object data) {
                        AppLogger.infoWithTag("SDKClearApp", "successfully account deleted");
                    }
                },
                ClearReasonCode.USER_DELETE_ACCOUNT_AND_SERVICE)
                .wipeApp();
    }

    void checkSetup() {
        // Without a SettingsRequest application there is nothing to hand to configureSdk, so the
        // user only sees the fetch-failed message.
        if (!(view.getContext().getApplicationContext() instanceof SdkContextController.SettingsRequest)) {
            AppLogger.warnWithTag("SettingsFragmentPresent", "your application class need to implement the ConfigSetting to have this functionality");
            view.showErrorMessage(StringIds.settingsFetchFailed);
        } else {
            // The application object itself is passed as the settings request.
            contextManager.configureSdk(0, true,
                    (SdkContextController.SettingsRequest) view.getContext().getApplicationContext(),
                    new SdkContextController.ResultCallback() {
                        @Override
                        public void onError(LanriLorSDKException error) {
                            view.showErrorMessage(StringIds.settingsFetchFailed);
                        }

                        @Override
                        public void onResult(int result, Object data) {
                            // After settings arrive, the compliance settings are fetched and run,
                            // and their success decides the message.
                            complianceManager.fetchComplianceSettingsAndExecute(success -> {
                                if (success) {
                                    view.showErrorMessage(StringIds.settingsFetched);
                                } else {
                                    // A failed fetch reports through the same error path with
                                    // no exception.
                                    onError(null);
                                }
                                // The callback's functional type requires a return value, so null
                                // is returned.
                                return null;
                            });
                        }
            });
        }
    }

}
