package com.lanrilor.auth.saml;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.StringIds;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.login.Credentials2;
import com.lanrilor.login.ui.contract.SignInFormView;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.StartupChain;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SamlLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SamlLoginFragment extends Fragment implements SdkContextController.ResultCallback {
    /**
     * Host activity, cast in onAttach. A host that does not implement SignInFormView fails there
     * with ClassCastException.
     */
    private SignInFormView loginCallback;
    private ProgressBar progressBar;
    private WebView webView;

    private String loginUrl;

    public SamlLoginFragment() {
        // Required empty public constructor
    }

    /**
     * The progress bar follows the page's load progress from the WebChromeClient. Form data and
     * password saving are turned off so that typed login values are not stored by the WebView.
     */
    private void configureWebView() {
        webView.setWebViewClient(new SamlWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(true);
        // Built-in zoom stays on for pinch gestures, while the on-screen zoom buttons are hidden
        // on versions that offer setDisplayZoomControls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * From API 22 the CookieManager calls are used directly, with a null callback and a flush.
     * Older versions go through CookieSyncManager, which must be created before CookieManager
     * changes are synced.
     */
    private void clearCookies(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static SamlLoginFragment newInstance(String url) {
        SamlLoginFragment fragment = new SamlLoginFragment();
        Bundle args = new Bundle();
        // onViewCreated reads the URL back under this same key, so the fragment must be built
        // through newInstance. A plain constructor leaves getArguments null.
        args.putString("param1", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loginCallback = (SignInFormView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its loginUrl and loginCallback fields, across configuration
        // changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(Layouts.samlLoginFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundles = getArguments();
        loginUrl = bundles.getString("param1");
        progressBar = view.findViewById(MenuIds.progressBar);
        webView = view.findViewById(MenuIds.webView);
        ViewCompat.setImportantForAutofill(webView, 8);

        configureWebView();
        loadLoginPage();
    }

    /**
     * A redirect without a token parameter yields a null secret, and the check still runs with
     * that. The credentials carry an empty user name, and this fragment receives the outcome
     * through onResult or onError.
     */
    private void handleEnrollmentRedirect(String url) {
        Uri uri = Uri.parse(url);
        String secureToken = uri.getQueryParameter("token");
        char[] secretToken = secureToken == null ? null : secureToken.toCharArray();
        if (secretToken != null) {
            SecureWiper.process(secretToken, 101);
        }
        AppLogger.debugWithTag("Login: Saml Fragment: ", "Enter validateAndInitiateLoginTask()");
        SdkContextController.AuthRequest authContext = new SdkContextController.AuthRequest(new Credentials2("", secretToken), 3);
        new StartupChain(this).checkCompliance(authContext);
    }

    private class SamlWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            // The dialog cannot be cancelled, so the user must choose proceed or cancel. Each
            // button resolves the HttpAuthHandler once, and a request left unresolved would leave
            // the page waiting.
            final View dialogView = getActivity().getLayoutInflater().inflate(Layouts.httpAuthDialog, null);
            final AlertDialog.Builder builder
                    = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);
            builder.setTitle(getString(StringIds.httpAuthDialogTitle));
            builder.setCancelable(false);

            builder.setPositiveButton(getString(StringIds.proceedLabel),
                    (dialog, which) -> {
                        EditText userNameTxt = dialogView.findViewById(MenuIds.usernameField);
                        EditText passwordTxt = dialogView.findViewById(MenuIds.passwordField);
                        handler.proceed(userNameTxt.getText().toString(), passwordTxt.getText().toString());
                        dialog.dismiss();
                    });
            builder.setNegativeButton(getString(StringIds.cancelLabel),
                    (dialog, which) -> {
                        dialog.dismiss();
                        handler.cancel();
                    });
            builder.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from trying to load the custom-scheme URL itself.
            // Any other URL goes to the default handling.
            if (url.startsWith("lanrilor://enroll?")) {
                handleEnrollmentRedirect(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Guards callbacks that arrive after the fragment has left its activity, when getActivity()
     * would return null.
     */
    private boolean isFragmentActive() {
        return getActivity() != null && isAdded();
    }

    private void loadLoginPage() {
        if (!TextUtils.isEmpty(loginUrl)) {
            webView.stopLoading();
            clearCookies(getActivity());
            webView.loadUrl(loginUrl);
        }
    }

    private void reportErrorAndReload(final String errorMessage) {
        loginCallback.showError(errorMessage);
        // WebView calls must run on the UI thread, so the reload is posted through runOnUiThread.
        // loadLoginPage clears cookies again before loading.
        getActivity().runOnUiThread(this::loadLoginPage);
    }

    @Override
    public void onError(LanriLorSDKException e) {
        if (isFragmentActive()) {
            // An unknown-format failure hands the host a clear reason and returns before reloading
            // or logging. Any other status code is shown with its numeric code, followed by a
            // fresh login page.
            if (e.getStatusCode() == SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT) {
                loginCallback.onClearReason(ClearReasonCode.APP_INITIALIZATION_FAILED);
                return;
            } else {
                reportErrorAndReload(getString(StringIds.sdkErrorWithCode, String.valueOf(e.getStatusCode().getCode())));

            }
        }
        AppLogger.verboseWithTag("Login: Saml Fragment: ", "SITHSaml authentication failed");
    }

    @Override
    public void onResult(int i, Object o) {
        // The result code and object are ignored. Only the host's loading state changes here.
        this.loginCallback.showLoading();
        AppLogger.verboseWithTag("Login: Saml Fragment: ", "SITHSaml authentication succeeded");
    }
}
