package com.lanrilor.bizlib.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import app.debug.AppEnvironment;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.ChannelIdentity;
import com.lanrilor.util.AppLogger;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Posts the device uid, the command status and the last command id as XML, and keeps the
 * processor's reply for the caller to parse.
 */
public class CommandMessage extends HttpPostMessage implements ChannelIdentity
{
	private CommandStatusType status;
	private String commandId;
	private String response = "";
	private final Context context;
	private final ServerAddress serverAddress;

	public CommandMessage(Context context, CommandStatusType status, String commandId,String serverAddress, ServerAddress serverConfig)
	{
		super(serverAddress);
		this.status = status;
		this.commandId = commandId;
		this.context = context;
		this.serverAddress = serverConfig;
	}

	@Override
	public String getIdentifier() {
		return "commandProcessor";
	}

	/**
	 * Empty by default; subclasses add child elements inside the cmd element before it is closed.
	 */
	protected void writeBody(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException{}

	public void clearResponse()
	{
		response = "";
	}

	/**
	 * Returns the String content of the response from the command processor. The content is expected
	 * to be XML data.
	 * @return command response XML data.
	 */
	public String getResponse()
	{
		return response;
	}

	/**
	 * Stores the trimmed response unless it is null or empty.
	 */
	@Override
	public void onResponse(byte[] data) {
		if (data != null)
		{
			// Decodes with the platform default charset; a reply that is only whitespace leaves
			// the earlier response in place.
			String s = new String(data).trim();
			if (!TextUtils.isEmpty(s))
				response = s;
		}
	}

	@Override
	protected int getConnectionTimeout() {
		// Both connect and read timeouts are 60000 ms, one minute each.
		return 60000;
	}

	@Override
	protected int getSoTimeout() {
		return 60000;
	}

	/**
	 * Sets the command status.
	 * @param status The command processing status on the device.
	 */
	public void setStatus(CommandStatusType status)
	{
		this.status = status;
	}

	/**
	 * Sets the command identifier for the command that is currently being processed.
	 * @param commandId command identifier.
	 */
	public void setCommandId(String commandId)
	{
		this.commandId = commandId;
	}

	@Override
	public byte[] getPostData()
	{
		//XML Serializer
		XmlSerializer serializer = Xml.newSerializer();
		//string writer
		StringWriter writer = new StringWriter();
		try
		{
			String xmlEncoding = "UTF-8";

			serializer.setOutput(writer);
			serializer.startDocument(xmlEncoding, true);

			{
				final String namespace = "";

				serializer.startTag(namespace, "cmd");
				{
					serializer.startTag(namespace, "uid");

					String uid;

					// Used unguarded; a null uid throws here and falls into the catch, which sends
					// an empty body.
					uid = LanriLorDevice.getAwDeviceUid(context);
					AppLogger.infoWithTag("CommandMessage","command uid length " + uid.length());

					serializer.text(uid);
					serializer.endTag(namespace, "uid");
				}
				//status
				serializer.startTag(namespace, "status");
				// The status must be set before posting; a null status throws and yields an empty
				// body.
				serializer.text(String.valueOf(status.value));
				serializer.endTag(namespace, "status");
				//if there is a command id
				if(!TextUtils.isEmpty(commandId))
				{
					serializer.startTag(namespace, "cmdId");
					serializer.text(commandId);
					serializer.endTag(namespace, "cmdId");
				}

				//subclasses append their own elements
				this.writeBody(serializer);

				serializer.endTag(namespace, "cmd");
			}
			serializer.endDocument();

			//get xml command message
			String xml = writer.toString();
			if (AppEnvironment.isDebuggable())
				AppLogger.debug("Command Message:"+xml);
			// convert into bytes
			return xml.getBytes();
		
			}
			catch (Exception e)
			{
				AppLogger.errorThrowable("Error in forming the Xml document to send to the command endpoint.", e);
				// Any serializer failure sends an empty body instead of throwing to the sender.
				return new byte[]{};
			}
	}

	@Override
	public String getContentType()
	{
		return "text/xml";
	}

	@Override
	public ServerAddress getServerAddress() {
		return serverAddress;
	}
}
