package com.lanrilor.login.tasks;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.task.BaseTask;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.NetworkUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task that can extract the server address/end point
 */
public class ServerResolutionTask extends BaseTask {

    private static final String TAG = "ServerResolutionTask";
    /**
     * Starts normalized, then holds the next address to request; at the end it is an authority, a
     * Location value or the https fallback, so it is normalized once more before being returned.
     */
    private String url;
    /**
     * Set to empty in the constructor, so the User-Agent check below skips the header in the code
     * shown.
     */
    private String userAgent;
    /**
     * Kept across hops so the previous hop's connection can be disconnected before the next one is
     * opened.
     */
    private HttpURLConnection connection;
    private Context context2;

    public ServerResolutionTask(Context context, String url) {
        super(context);
        this.url = normalizeUrl(url);
        this.context2 = context;
        userAgent = "";
    }

    @Override
    public String getKey() {
        return "com.lanrilor.core.login.ACTION_RESOLVE_SERVER";
    }

    @Override
    public TaskResult execute() {
        AppLogger.debugWithTag(TAG, "Executing ServerResolution Task");

        if (NetworkUtility.isNetworkConnected(context2)) {
            boolean redirectResolvable = false;
            boolean finished = false;
            boolean success;

            do {
                try {
                    // This local shadows the field and keeps the address requested in this hop, so
                    // the https fallback can still read its host and port after the field is
                    // replaced by a Location value.
                    URL url = new URL(this.url);

                    if (connection != null) {
                        connection.disconnect();
                    }
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(getReadTimeout());
                    connection.setConnectTimeout(getConnectTimeout());
                    if (!TextUtils.isEmpty(userAgent)) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // we've hit the final destination
                        this.url = connection.getURL().getAuthority();
                        finished = true;
                        redirectResolvable = true;
                    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                        // temporary redirect: follow the Location header

                        this.url = connection.getHeaderField("Location");
                        // Compared case-insensitively; any other reason phrase leaves finished
                        // false, so the Location is followed subject to the https check below.
                        if (connection.getResponseMessage().equalsIgnoreCase("Found")) // a "Found" reason phrase is taken as resolved
                        {
                            finished = true;
                            redirectResolvable = true;
                        }
                    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                        //redirection to another url... keep looping to resolve this
                        this.url = connection.getHeaderField("Location");
                    } else {
                        // redirectResolvable stays false here, so the result reports failure with
                        // the last url as payload.
                        finished = true; //some other response code. Nothing useful here.Url is definitely not resolvable
                    }

                    // still redirecting but the new location is not https: fall back to https on the current host
                    if (!finished && !this.url.toLowerCase().trim().startsWith("https://")) {
                        this.url = "https://" + url.getHost();
                        this.url = url.getPort() > 0 ? this.url + ":" + url.getPort() : this.url;
                        finished = true;
                        redirectResolvable = true;
                    }

                } catch (IOException e) {
                    // Timeouts and other I/O failures end the loop as unresolved.
                    AppLogger.error(e.getMessage());
                    redirectResolvable = false;
                    finished = true;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } while (finished == false);

            success = redirectResolvable;


            if (success) {
                result.setSuccess(true);
                // Resolved uses code 41 and unresolved 42; both carry the normalized url below.
                result.setCode(41);
            } else {
                result.setSuccess(false);
                result.setCode(42);
            }
            result.setPayload(normalizeUrl(this.url));
            AppLogger.debugWithTag(TAG, "ServerResolution Task Completed");
        } else {
            AppLogger.debugWithTag(TAG, "No internet connectivity");
            result.setSuccess(false);
            // Without a network no request is made; the payload is the localized message and the
            // code is 1.
            result.setPayload(context2.getString(ResourceIdsR.noInternetConnection));
            result.setCode(1);
        }

        return (result);
    }

    protected String normalizeUrl(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        String output = input.toLowerCase().trim();

        if (!(output.startsWith("http://") || output.startsWith("https://")))
            output = "https://" + output;

        // Extract protocol, host, port
        Uri uri = Uri.parse(output);
        String host = uri.getHost();
        int port = uri.getPort();

        return "https://" + (port > 0 && port != 443 && port != 80 ? (host + ":" + port) : host);
    }

    /**
     * Both timeouts are in milliseconds, 60 seconds each, and protected so subclasses can override
     * them.
     */
    protected int getConnectTimeout() {
        return 60000;
    }

    protected int getReadTimeout() {
        return 60000;
    }
}
