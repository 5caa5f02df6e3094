/*
 * Shows open-source license text in a WebView: onCreateView inflates the layout, keeps the WebView
 * and reads url and fileName from the arguments, then onActivityCreated loads either the URL or an
 * asset file wrapped as HTML. The preference screen itself stays empty.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.preference.PreferenceFragmentCompat;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenSourceLicenseFragment extends PreferenceFragmentCompat {

    private String fileName;
    private String url;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(Layouts.openSourceLicense, container, false);
        webView = view.findViewById(MenuIds.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Loading each clicked link in this same WebView and returning true keeps navigation
        // inside the fragment.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Runs before onActivityCreated, so loadContent already sees the argument values.
        readArguments(getArguments());

        return view;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadContent();
    }

    private void loadContent() {
        // A non-empty url wins; otherwise the asset file is read, so passing both shows only the
        // URL.
        if (hasUrl()) {
            loadUrl();
        } else {
            String content = readLicenseFile(getFileName());
            // Null base URL and history URL; the HTML comes from wrapInHtml, or is empty if
            // reading failed.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    private void loadUrl() {
        webView.loadUrl(url.trim());
    }

    private boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    private String getFileName() {
        // Null or empty falls back to the default asset, stored in the field so later calls skip
        // the log.
        if (TextUtils.isEmpty(fileName)) {
            AppLogger.debug("File name is not provided, using default file name");
            fileName = "open_source_licenses.txt";
        }
        // Trimmed so an argument such as " notes.txt " still matches the asset name.
        return fileName.trim();
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            // getString yields null for a missing key, which hasUrl and getFileName treat as
            // absent.
            this.url = arguments.getString("open_source_url");
            this.fileName = arguments.getString("open_source_file_name");
        } else {
            AppLogger.debug("provide argument is null. Will use default file name to show licences");
        }
    }

    private String readLicenseFile(String url) {
        String openSourceText = "";
        try {
            // The parameter is an asset path, opened relative to the app's assets folder.
            InputStream inputStream = getActivity().getAssets().open(url);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            int nextByte = inputStream.read();
            while (nextByte != -1) {
                outputStream.write(nextByte);
                nextByte = inputStream.read();
            }

            inputStream.close();
            // toString decodes the bytes with the platform default charset.
            openSourceText = wrapInHtml(outputStream.toString());
        } catch (IOException e) {
            AppLogger.errorWithTag("Exception while Fetching OpenSourceLicense String", e.getMessage());
        }

        return openSourceText;
    }

    private String wrapInHtml(String s) {
        // pre-line keeps the plain text's line breaks while collapsing runs of spaces.
        return "<html><head><style> body { font-family: sans-serif; }</style></head><body><p style=\"white-space: pre-line;" +
                "text-align: justify\">" + s + "</p></body></html>";
    }

}
