/*
 * Shows a license agreement in a WebView and records whether the user accepts or declines it. On
 * create it first tries a value passed in the launching intent's text extra. If that extra is
 * absent, it either loads the agreement text from a ChainRunner together with accept and decline
 * buttons, or, when the auth flow is off, restarts the splash and closes. Accepting logs the
 * choice, shows progress and runs the ChainRunner, whose onResult returns RESULT_OK and finishes,
 * while onError shows a dialog. Declining logs the choice and finishes without setting a result.
 */
package com.lanrilor.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.lanrilor.core.Colors;
import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.Styles;
import com.lanrilor.log.eventreporting.Category;
import com.lanrilor.log.eventreporting.EventReport;
import com.lanrilor.log.eventreporting.EventType;
import com.lanrilor.login.branding.BrandingApplier;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.ChainRunner;
import com.lanrilor.simplifiedenrollment.views.AWNextActionView;
import com.lanrilor.util.AuditLogger;

public class SDKEulaActivity extends SDKSplashBaseActivity implements SdkContextController.ResultCallback, View.OnClickListener
{
    private WebView webView;
    private ChainRunner eulaManager;
    private AWNextActionView nextActionView;

    /**
     * Returns true only when the intent carries a non-empty text extra. That extra goes to
     * loadUrl, so it is treated as an address rather than as HTML. The plain WebViewClient keeps
     * link navigation inside this WebView. On this path init never runs, so the accept and decline
     * buttons are never wired up.
     */
    private boolean loadEulaFromIntent() {
        if (hasEulaText()) {
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getIntent().getStringExtra("com.lanrilor.contentlocker.ui.EulaActivity.text"));
            return true;
        }
        return false;
    }

    /**
     * Both buttons share this activity as their listener, and onClick tells them apart by view id.
     * eulaManager must be created here before any accept click, because acceptEula uses it. Clicks
     * can only arrive once the listeners below are set.
     */
    private void init() {
        nextActionView = (AWNextActionView)findViewById(MenuIds.nextAction);
        nextActionView.setAction(getString(ResourceIdsR.eulaAccept));
        nextActionView.setSecondaryAction(getString(ResourceIdsR.eulaDecline));
        nextActionView.setOnClickListener(this);
        nextActionView.setOnClickListenerSecondaryAction(this);
        nextActionView.setVisibility(View.VISIBLE);

        eulaManager = new ChainRunner(this);
        final String eulaText = eulaManager.getEulaText();

        webView.setBackgroundColor(ContextCompat.getColor(this, Colors.background));

        // A null or empty agreement text falls back to the literal "noData" page, so the view
        // shows a placeholder instead of staying empty.
        if(!TextUtils.isEmpty(eulaText))
        {
            webView.loadDataWithBaseURL(null, eulaText, "text/html", "utf-8", null);
        }
        else
        {
            webView.loadDataWithBaseURL(null, "noData", "text/html", "utf-8", null);
        }
    }

    /**
     * The progress indicator stays on until the ChainRunner reports through onResult or onError,
     * and both of those turn it off.
     */
    private void acceptEula() {
        nextActionView.showProgress(true);
        eulaManager.execute();
    }

    private void logEulaChoice(boolean accepted) {
        EventReport.EventReportBuilder eventReportBuilder = EventReport.builder();
        eventReportBuilder.setEventType(EventType.Information);
        eventReportBuilder.setCategory(Category.EULA);
        eventReportBuilder.setAction(accepted ? "EULAAccepted" : "EULARefused");
        AuditLogger.log(eventReportBuilder.build());
    }

    /**
     * Reached only when the intent supplied no agreement. Without the auth flow, the screen hands
     * control back to the splash and closes instead of showing buttons.
     */
    private void proceedOrExit() {
        if(isAuthFlowEnabled()) {
            init();
        } else {
            LoginSessionManager.startSplash(getApplicationContext());
            finish();
        }
    }

    private boolean hasEulaText() {
        // Checks the intent for null first, so a missing intent counts the same as having no text.
        return (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("com.lanrilor.contentlocker.ui.EulaActivity.text")));
    }

    private void showLoginMessage(String message) {
        // When the activity is not in the foreground, the message is dropped and no dialog is
        // queued for later.
        if (inForeground) {
            DialogHelper.showErrorDialog(message, false, this);
        }
    }

    private void showMessageOnUiThread(final String message) {
        // Posts the dialog to the UI thread, so onError can call this from whichever thread
        // delivers the SDK callback.
        runOnUiThread(() -> showLoginMessage(message));
    }

    private void configureActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        // The Up arrow shown here is routed by onOptionsItemSelected to onBackPressed.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onError(LanriLorSDKException e) {
        nextActionView.showProgress(false);
        final int messageId;

        // Only SDK_CONTEXT_NO_NETWORK gets its own message; every other status code falls through
        // to the generic error.
        switch (e.getStatusCode()) {
            case SDK_CONTEXT_NO_NETWORK:
                messageId = ResourceIdsR.noNetworkError;
                break;

            default:
                messageId = ResourceIdsR.genericError;
                break;
        }

        showMessageOnUiThread(getString(messageId));
    }

    @Override
    public void onBrandingReady(BrandingApplier brandingApplier) {
        brandingApplier.applyBackgroundColor(nextActionView);
    }

    @Override
    public int getThemeResource() {
        return Styles.eula;
    }

    @Override
    public void onBackPressed()
    {
        // With an agreement supplied by the intent, back behaves normally. Otherwise the whole
        // task is moved to the background instead of finishing, so back cannot dismiss the
        // agreement without a choice.
        if(hasEulaText())
        {
            super.onBackPressed();
        }
        else
        {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onClick(View v)
    {
        // MenuIds.action accepts and MenuIds.secondaryAction declines. A click from any other id
        // is ignored.
        if (v.getId() == MenuIds.action)
        {
            logEulaChoice(true);
            acceptEula();
        }
        else if (v.getId() == MenuIds.secondaryAction)
        {
            logEulaChoice(false);
            // No setResult is made before finishing, so the caller receives the default
            // RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.eula);

        configureActionBar();
        // The WebView must be looked up before loadEulaFromIntent, because that method and init
        // both load content into it.
        webView = findViewById(MenuIds.webView);

        if(!loadEulaFromIntent())
        {
            proceedOrExit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(int state, Object additionalData)
    {
        // state and additionalData are not used, so any result from the chain ends with RESULT_OK
        // and an empty Intent.
        nextActionView.showProgress(false);
        nextActionView.setVisibility(View.INVISIBLE);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
