/*
 * Posts a certificate request for an issuer and token to the console's certificate service,
 * sending the known certificate thumbprints as JSON. getServerAddress sets the request path on the
 * server address supplied at construction. onResponse parses the JSON reply into the response
 * type, URL, challenge, subject names and key parameters, and sets valid. Until a reply is parsed,
 * the getters return null, or -1 for the key numbers. Reply values of "null" are stored as null,
 * and non-numeric numbers are stored as -1.
 */
package com.lanrilor.sdk.certificate;

import android.text.TextUtils;

import com.lanrilor.core.Preconditions;
import com.lanrilor.net.ConsoleConnection;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKCertRequestMessage extends HttpPostMessage {

    private CertificateResponseType responseType;
    private int keySize, keyUsage;
    private String keyType, url, challenge, subjectName, subjectAlternateName;
    
    private JSONObject jsonResponse;

    private final String requestPath;
    private boolean valid = false;

    private ServerAddress serverAddress;
    private final List<String> thumbprints;

    public SDKCertRequestMessage(final String serverAddress,
                                 final String certIssuer,
                                 final String token,
                                 ServerAddress serverLocation) {
        this(serverAddress, certIssuer, token, serverLocation, null);
    }

    public SDKCertRequestMessage(final String serverAddress,
                                 final String certIssuer,
                                 final String token,
                                 ServerAddress serverLocation,
                                 final List<String> thumbprints) {
        super(serverAddress);
        // -1 marks key size and key usage as unknown until a response sets them.
        this.keySize = this.keyUsage = -1;
        this.requestPath = String.format("deviceservices/awmdmsdk/v3/certificateservice/requestcertificate/certificateissuer/%s?token=%s", certIssuer, token);
        this.serverAddress = serverLocation;
        // A null list becomes an empty one, so getPostData then sends an empty array.
        this.thumbprints = thumbprints == null ? new ArrayList<String>() : thumbprints;
    }

    /**
     * The match ignores case, so "NULL" and "Null" also become null.
     */
    private String nullIfNullString(final String data) {
        return data.equalsIgnoreCase("null") ? null : data;
    }

    /**
     * For example, "2048" gives 2048, while "" or "null" gives -1.
     */
    private int parseIntOrDefault(final String intString) {
        int result;

        try {
            result = Integer.parseInt(intString);
        } catch (NumberFormatException exception) {
            result = -1;
        }

        return result;
    }

    /**
     * getString throws JSONException when any listed key is missing, so every key must be present.
     * Fields assigned before the missing key keep their new values. Any ResponseType other than
     * "Scep" (in any case) is treated as CERTIFICATE.
     */
    private void parseResponse(final JSONObject jsonObject) throws JSONException {
        this.responseType =
                jsonObject.getString("ResponseType").equalsIgnoreCase("Scep") ?
                        CertificateResponseType.SCEP : CertificateResponseType.CERTIFICATE;
        this.nullIfNullString(jsonObject.getString("Pkcs12"));
        this.nullIfNullString(jsonObject.getString("Password"));
        this.url = this.nullIfNullString(jsonObject.getString("Url"));
        this.challenge = this.nullIfNullString(jsonObject.getString("Challenge"));
        this.subjectName = this.nullIfNullString(jsonObject.getString("SubjectName"));
        this.subjectAlternateName = this.nullIfNullString(jsonObject.getString("SubjectAlternateName"));
        this.keyUsage = this.parseIntOrDefault(jsonObject.getString("KeyUsage"));
        this.keySize = this.parseIntOrDefault(jsonObject.getString("KeySize"));
        this.keyType = this.nullIfNullString(jsonObject.getString("KeyType"));
        this.nullIfNullString(jsonObject.getString("Message"));
        this.parseIntOrDefault(jsonObject.getString("Success"));
    }

    public CertificateResponseType getResponseType() {
        return this.responseType;
    }

    public JSONObject getJsonResponse() {
        return this.jsonResponse;
    }

    public int getKeySize() {
        return this.keySize;
    }

    public String getKeyType() {
        return this.keyType;
    }

    public int getKeyUsage() {
        return this.keyUsage;
    }

    @Override
    public String getContentType() {
        return "text/json";
    }

    @Override
    public byte[] getPostData() {
        JSONObject requestBody = new JSONObject();
        JSONArray thumbprint = new JSONArray();
        for (String str : thumbprints) {
            thumbprint.put(str);
        }

        try {
            requestBody.put("CertificateThumbprint", thumbprint);
        } catch (JSONException e) {
            AppLogger.errorThrowable("There was an error constructing certificate JSON - ", e);
        }

        return requestBody.toString().getBytes();
    }

    @Override
    public ServerAddress getServerAddress() {
        // This changes the path on the same ServerAddress object that was passed in, and returns
        // null when none was given.
        ConsoleConnection console = serverAddress;
        if (console == null) {
            return null;
        }
        console.setPath(requestPath);
        return serverAddress;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getUrl() {
        return url;
    }

    public String getSubjectAlternateName() {
        return subjectAlternateName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public void onResponse(final byte[] data) {
        // Null data fails this check before any parsing.
        Preconditions.requireNonNull(data);
        try {
            // The text must be a JSON object; an array or invalid text goes to the catch, and
            // valid becomes false.
            this.jsonResponse = new JSONObject(new String(data));
            final String string = this.jsonResponse.toString();

            if (!TextUtils.isEmpty(string)) {
                this.parseResponse(this.jsonResponse);
                // valid becomes true only after every field has parsed.
                valid = true;
            } else {
                valid = false;
            }
        } catch (final JSONException e) {
            AppLogger.errorThrowable("There was an error while parsing the cert json response", e);
            // After a failure partway through, jsonResponse and the fields parsed before the error
            // keep their values.
            valid = false;
        }
    }

    @Override
    protected void setHttpParams(HttpURLConnection connection) {
        super.setHttpParams(connection);
        // A date at the epoch makes the condition true for nearly any resource, so the server
        // sends a full body instead of 304 Not Modified.
        connection.setRequestProperty("If-Modified-Since", "Thu, 01 Jan 1970 00:00:01 GMT");
    }
}
