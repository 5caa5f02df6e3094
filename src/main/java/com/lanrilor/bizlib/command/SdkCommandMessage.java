/*
 * Extends the command request with a requestor element and a server address whose path comes from
 * SDK preferences, and undoes response encryption when the server asks for it. onResponse checks
 * the x-aw-encrypt headers and calls decrypt when one reads HMACV1-AES256. It then passes the
 * plain bytes to CommandMessage, which stores them as the response.
 */
package com.lanrilor.bizlib.command;

import android.content.Context;
import android.util.Base64;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.SecureChannelConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SdkCommandMessage extends CommandMessage
{
	private String requestor;

	public SdkCommandMessage(Context context, String requestor)
	{
		// The static helpers are evaluated as arguments before super runs, so both read SDK
		// preferences first; the user agent defaults to an empty string.
		super(context, CommandStatusType.IDLE, "", getUserAgent(),buildServerAddress());
		this.requestor = requestor;
	}

	// The response holds two Base64 parts separated by ':'; the key is the first 32 characters of the HMAC token.
	private String decrypt(String response)
	{
		String hmacToken;
		hmacToken = mHMACHeader.getSignature();
		String storedKey = "";
		if(hmacToken != null && hmacToken.length() > 0)
		{
			storedKey = hmacToken.substring(0, 32);
		}
		// Without a key the result is empty; CommandMessage ignores empty data, so the stored
		// response stays cleared and the poll loop ends.
		if (storedKey.length() == 0) return "";
		String[] encParams = response.split(":");
		byte[] decryptedProfile = OpenSSLCryptUtil.getInstance().decrypt(Base64.decode(encParams[1], Base64.NO_WRAP), storedKey.getBytes(), Base64.decode(encParams[0], Base64.NO_WRAP));
		return new String(decryptedProfile);
	}

	private static ServerAddress buildServerAddress(){
		SecureChannelConfig config = new SecureChannelConfig();
		ServerAddress temp = config.createNetworkConfig();
		// A cmdAppPath preference, trimmed, overrides the default processor path.
		String cmdPath = SdkContextHolder.getSdkContext().getSharedPreferences().getString("cmdAppPath", "/DeviceServices/android/processor.aspx").trim();
		temp.setAppPath(cmdPath);

		return  temp;
	}

	private static String getUserAgent() {
		return SdkContextHolder.getSdkContext().getSharedPreferences().getString("userAgent","");
	}

	@Override
	protected void writeBody(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException 
	{
		serializer.startTag("", "requestor");
		serializer.text(requestor);
		serializer.endTag("", "requestor");
	}

	@Override
	public void onResponse(byte[] data)
	{
		if(data == null || data.length == 0)
			return;

		List<String> headers = getHeaderValue("x-aw-encrypt");
		boolean encrypted = false;
		if(!headers.isEmpty())
		{
			for(int i = 0; i < headers.size(); i++)
			{
				// Using |= means one matching value among several headers is enough.
				encrypted |= headers.get(i).contentEquals("HMACV1-AES256");
			}

		}
		if(encrypted)
		{
			String decryptedResponse = decrypt(new String(data).trim());
			try {
				data = decryptedResponse.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				AppLogger.errorWithTagAndThrowable("Exception","Unsupported Encoding Exception",	e);
			}
		}
		super.onResponse(data);
	}
}
