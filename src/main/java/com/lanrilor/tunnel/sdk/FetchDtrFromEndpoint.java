/*
 * HTTP GET message sent to a caller-given URL, signed with the supplied HMAC header and asking for
 * JSON. onResponse parses the body into a JSONObject that getResponse then returns; it stays null
 * when the body is empty or is not valid JSON.
 */
package com.lanrilor.tunnel.sdk;

import com.lanrilor.net.HMACHeader;
import com.lanrilor.net.HttpGetMessage;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchDtrFromEndpoint extends HttpGetMessage
{
 private JSONObject response;
 String serverUrl;

 public FetchDtrFromEndpoint(HMACHeader header, String url)
 {
  super("");
  serverUrl = url;
  response = null;
  setHMACHeader(header);
 }

 public JSONObject getResponse()
 {
  return response;
 }

 @Override
 protected Map<String, String> getCustomHttpHeaders()
 {
  Map<String, String> headers = new HashMap<>(1);
  headers.put("Accept", "application/json");
  return headers;
 }

 @Override
 public com.lanrilor.net.ServerAddress getServerAddress()
 {
  // The stored URL string is parsed again on each call.
  return com.lanrilor.net.ServerAddress.parse(serverUrl, true);
 }

 @Override
 public void onResponse(byte[] responseData)
 {
  if (responseData == null || responseData.length == 0)
  {
   VpnLogger.error("FDFE: Empty response received");
   return;
  }

  try
  {
   // Bytes are decoded with the platform default charset.
   String responseDataString = new String(responseData);
   // On a parse failure, response keeps its previous value, which is null unless an earlier
   // response was parsed.
   response = new JSONObject(responseDataString);
  }
  catch (JSONException e)
  {
   VpnLogger.errorWithException("FDFE: Got an exception when reading response", e);
  }
 }
}
