/*
 * Requests a client certificate by POSTing an XML body of user name, activation code, device id
 * and the app's package name to an authentication path. The server and credentials come from
 * CertRequestConfig's static state. The connection bypasses any proxy and waits up to 60 seconds
 * on the socket. The reply is handed to ClientCertResponseParser, kept in responseParser.
 */
package com.lanrilor.gateway.cert;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.HttpPostMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.util.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.Proxy;

import org.xml.sax.SAXException;

public class ClientCertRequestMessage extends HttpPostMessage
{
    private Context context;
    private ClientCertResponseParser responseParser;

    protected ClientCertRequestMessage(Context context)
    {
        super(null);
        this.context = context;
    }

    @Override
    public String getContentType()
    {
        return "application/xml";
    }

    @Override
    public byte[] getPostData()
    {
        String pkgName = context.getPackageName();
        StringBuilder request = new StringBuilder();
        // The package name fills both the BundleId and AuthenticationGroup elements.
        request
            .append("<test><Username>")
            .append(CertRequestConfig.getUsername())
            .append("</Username>")
            .append("<ActivationCode>")
            .append(CertRequestConfig.getActivationCode())
            .append("</ActivationCode>")
            .append("<Udid>")
            .append(LanriLorDevice.getAwDeviceUid(context))
            .append("</Udid>")
            .append("<DeviceType>")
            .append("5")
            .append("</DeviceType>")
            .append("<BundleId>")
            .append(pkgName)
            .append("</BundleId><RequestingApp></RequestingApp><AuthenticationType>4</AuthenticationType><AuthenticationGroup>")
            .append(pkgName)
            .append("</AuthenticationGroup></test>");
        String requestContent = request.toString();
        AppLogger.verbose("Sending cert request");
        try
        {
            return requestContent.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            AppLogger.error("Error sending certificate request using UTF-8 charset. Using default charset. Error :" + e.getMessage());
            // Reached only if UTF-8 is unavailable, and then encodes with the platform default
            // charset.
            return requestContent.getBytes();
        }
    }

    @Override
    public Proxy getProxy()
    {
        // Connects directly, ignoring any system proxy setting.
        return Proxy.NO_PROXY;
    }

    @Override
    public ServerAddress getServerAddress()
    {
        ServerAddress address = CertRequestConfig.createServerAddress();
        address.setPath("/deviceservices/AuthenticationEndpoint.aws");
        return address;
    }

    @Override
    protected int getSoTimeout()
    {
        // Socket read timeout in milliseconds, here 60 seconds.
        return 60000;
    }

    @Override
    public void onResponse(byte[] response)
    {
        // Decodes with the platform default charset and trims surrounding whitespace before
        // parsing.
        String xml = new String(response).trim();
        AppLogger.verbose("Cert response received");
        responseParser = new ClientCertResponseParser(xml);
        try
        {
            responseParser.parse();
        }
        catch (SAXException e)
        {
            // A malformed reply leaves responseParser null instead of a partly filled parser.
            responseParser = null;
        }
    }
}
