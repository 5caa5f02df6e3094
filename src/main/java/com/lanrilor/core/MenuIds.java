package com.lanrilor.core;

/**
 * View and menu item ids that the code reads through this holder; each is the R value of that resource.
 */
public final class MenuIds {
    /**
     * Each field reads the R.id of the same name. Ids are shared across layouts, so one id can
     * match views in several layouts.
     */
    public static final int acceptButton = R.id.acceptButton;
    public static final int action = R.id.action;
    /**
     * The only snake_case name here, kept as the id stands.
     */
    public static final int actionable_text_view = R.id.actionable_text_view;
    public static final int baseLayout = R.id.baseLayout;
    public static final int bottomShadow = R.id.bottomShadow;
    public static final int brandingLogo = R.id.brandingLogo;
    public static final int cancelAction = R.id.cancelAction;
    public static final int cancelButton = R.id.cancelButton;
    public static final int categoryHeaders = R.id.categoryHeaders;
    public static final int categoryTitle = R.id.categoryTitle;
    public static final int contactIcon = R.id.contactIcon;
    public static final int contactLabel = R.id.contactLabel;
    public static final int contactList = R.id.contactList;
    public static final int container = R.id.container;
    public static final int copy = R.id.copy;
    public static final int declineButton = R.id.declineButton;
    public static final int detailContainer = R.id.detailContainer;
    public static final int editText = R.id.editText;
    public static final int emailField = R.id.emailField;
    public static final int feedbackItemText = R.id.feedbackItemText;
    public static final int firstInput = R.id.firstInput;
    /**
     * formScroll and formScrollView are different ids, and findViewById with the wrong one returns
     * null.
     */
    public static final int formScroll = R.id.formScroll;
    public static final int formScrollView = R.id.formScrollView;
    /**
     * fragmentContainer and fragmentContainerId are separate ids, not two names for one view.
     */
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int fragmentContainerId = R.id.fragmentContainerId;
    public static final int groupIdField = R.id.groupIdField;
    public static final int headerList = R.id.headerList;
    public static final int headerSwitch = R.id.headerSwitch;
    public static final int inputLayout = R.id.inputLayout;
    public static final int inputSwitcher = R.id.inputSwitcher;
    /**
     * A view id, not the drawable Drawables.logo, although the names match.
     */
    public static final int logo = R.id.logo;
    public static final int logoImage = R.id.logoImage;
    public static final int mainContainer = R.id.mainContainer;
    /**
     * message, messageText and messageTextId are three distinct ids.
     */
    public static final int message = R.id.message;
    public static final int messageText = R.id.messageText;
    public static final int messageTextId = R.id.messageTextId;
    public static final int nextAction = R.id.nextAction;
    public static final int nextActionView = R.id.nextActionView;
    public static final int nextButton = R.id.nextButton;
    public static final int openMarketButtonId = R.id.openMarketButtonId;
    public static final int passcodeInput = R.id.passcodeInput;
    public static final int passwordField = R.id.passwordField;
    public static final int primaryButtonId = R.id.primaryButtonId;
    public static final int privacyLink = R.id.privacyLink;
    public static final int progress = R.id.progress;
    public static final int progressBar = R.id.progressBar;
    public static final int progressButton = R.id.progressButton;
    public static final int progressButtonProgress = R.id.progressButtonProgress;
    public static final int progressButtonText = R.id.progressButtonText;
    public static final int qrCodeButton = R.id.qrCodeButton;
    public static final int recyclerViewId = R.id.recyclerViewId;
    public static final int resetPasscodeButton = R.id.resetPasscodeButton;
    public static final int scrollView = R.id.scrollView;
    public static final int secondInput = R.id.secondInput;
    public static final int secondaryAction = R.id.secondaryAction;
    public static final int secondaryButtonId = R.id.secondaryButtonId;
    public static final int serverUrlField = R.id.serverUrlField;
    public static final int skipLayout = R.id.skipLayout;
    public static final int subtitleTextId = R.id.subtitleTextId;
    public static final int switchAuthButton = R.id.switchAuthButton;
    public static final int tabletFrameId = R.id.tabletFrameId;
    public static final int title = R.id.title;
    public static final int titleTextId = R.id.titleTextId;
    public static final int topShadow = R.id.topShadow;
    public static final int usernameField = R.id.usernameField;
    public static final int watermarkView = R.id.watermarkView;
    public static final int webView = R.id.webView;

    /**
     * Private constructor: the class only holds ids.
     */
    private MenuIds() {
    }
}
