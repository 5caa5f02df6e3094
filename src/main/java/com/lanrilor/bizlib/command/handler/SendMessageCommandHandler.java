/*
 * Handles SEND_MESSAGE_TO_DEVICE by parsing the XML payload for its message text and passing it to
 * the application when the application implements ChameleonSupport; other types continue down the
 * chain.
 */
package com.lanrilor.bizlib.command.handler;

import android.content.Context;

import com.lanrilor.bizlib.command.CommandStatusType;
import com.lanrilor.bizlib.command.CommandType;
import com.lanrilor.util.AppLogger;

import support.core.push.ChameleonSupport;

import org.xml.sax.SAXException;

public class SendMessageCommandHandler extends BaseCommandHandler {
    private Context appContext;

    public SendMessageCommandHandler(BaseCommandHandler nextHandler, Context appContext) {
        super(nextHandler);
        // The application context is kept rather than the one passed in, so it is the Application
        // class that must implement ChameleonSupport for delivery.
        this.appContext = appContext.getApplicationContext();
    }

    private void handleSendMessage(String data) throws SAXException {
        String message = null;
        PushMessageXmlParser handler = new PushMessageXmlParser(data);
        handler.parse();
        // The message may be null when the XML has no message element; it is passed on unchanged.
        message = handler.getMessage();
        if(appContext instanceof ChameleonSupport) {
            ((ChameleonSupport) appContext).onPushMessage(message);
        } else {
            AppLogger.errorWithTag("SdkMessageHandler", "Application class must implement PushNotificationContext to receive push notifications");
        }
    }

    @Override
    public CommandStatusType handleCommand(CommandType type, String data) {
        CommandStatusType result;
        if (type == CommandType.SEND_MESSAGE_TO_DEVICE) {
            try {
                handleSendMessage(data);
                result = CommandStatusType.SUCCESS;
            } catch (SAXException e) {
                AppLogger.errorWithTagAndThrowable("SdkMessageHandler", "sax error", e);
                result = CommandStatusType.FAILURE;
            }
        } else {
            result = passToNext(type, data);
        }
        return result;
    }
}
