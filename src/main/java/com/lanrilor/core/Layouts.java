package com.lanrilor.core;

/**
 * Layout resources that the code reads through this holder; each is the R value of that resource.
 */
public final class Layouts {
    /**
     * Each field reads the layout file named by its own words in snake case; a renamed layout file
     * must be renamed here too, or the build fails.
     */
    public static final int appUpdateLayout = R.layout.app_update_layout;
    public static final int authentication = R.layout.authentication;
    public static final int biometricIconLayout = R.layout.biometric_icon_layout;
    public static final int emailValidation = R.layout.email_validation;
    public static final int enterPasscodeFragment = R.layout.enter_passcode_fragment;
    public static final int eula = R.layout.eula;
    public static final int feedbackItem = R.layout.feedback_item;
    public static final int headerCategoryView = R.layout.header_category_view;
    public static final int headerListFragment = R.layout.header_list_fragment;
    public static final int headerWithActionableText = R.layout.header_with_actionable_text;
    public static final int httpAuthDialog = R.layout.http_auth_dialog;
    public static final int infoFragmentLayout = R.layout.info_fragment_layout;
    public static final int infoItemLayout = R.layout.info_item_layout;
    public static final int inputFieldLayout = R.layout.input_field_layout;
    /**
     * message_dialog and message_dialog_layout are two separate layout files, so choose by file
     * and not by how close the field names are.
     */
    public static final int messageDialog = R.layout.message_dialog;
    public static final int messageDialogLayout = R.layout.message_dialog_layout;
    public static final int nextActionViewLayout = R.layout.next_action_view_layout;
    public static final int openSourceLicense = R.layout.open_source_license;
    public static final int passcode = R.layout.passcode;
    public static final int placeholderFragmentLayout = R.layout.placeholder_fragment_layout;
    public static final int preferenceProgressButton = R.layout.preference_progress_button;
    public static final int samlLoginFragment = R.layout.saml_login_fragment;
    public static final int sdkHeader = R.layout.sdk_header;
    public static final int sdkSwitchHeader = R.layout.sdk_switch_header;
    public static final int serverUrl = R.layout.server_url;
    public static final int setPasscode = R.layout.set_passcode;
    public static final int settingsActivityLayout = R.layout.settings_activity_layout;
    public static final int settingsFragment = R.layout.settings_fragment;
    public static final int supportContactDialog = R.layout.support_contact_dialog;
    public static final int supportContactItem = R.layout.support_contact_item;
    public static final int tokenAuth = R.layout.token_auth;
    public static final int upgradeFragmentLayout = R.layout.upgrade_fragment_layout;
    public static final int userNamePassword = R.layout.user_name_password;
    public static final int watermarkLayout = R.layout.watermark_layout;

    /**
     * Private constructor: the class only holds ids.
     */
    private Layouts() {
    }
}
