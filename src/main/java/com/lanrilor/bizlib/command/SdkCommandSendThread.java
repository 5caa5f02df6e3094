/*
 * Configures the generic poller for SDK use and keeps a record of received commands. The
 * constructor pulls the handler, factory and requestor from the CommandConfig and builds the
 * secure channel and SdkCommandMessage itself. persistCommand keeps an encrypted JSON list of
 * commands in SDK preferences, and handleFailure reacts to 403 and 412. The overrides are
 * synchronized on the instance; since checkForCommands holds that monitor while calling the
 * others, reentrancy keeps them from blocking.
 */
package com.lanrilor.bizlib.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.SecureChannelConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * This runnable is responsible for creating and executing the HTTP command
 * message, parsing the commands from the response, and then handing them off
 * to the command handler.
 */
public class SdkCommandSendThread extends CommandSendThread
{

    public SdkCommandSendThread(Context context, CommandConfig commandConfig)
    {
        super(context,new SecureChannelConfig().getOrCreateSecureChannel(context),commandConfig.getCommandHandler(),commandConfig.getCommandFactory(),new SdkCommandMessage(context, commandConfig.getRequestor()));
    }

    @Override
    protected synchronized  List<CommandItem> checkForCommands() throws SAXException, MalformedURLException {
        return  super.checkForCommands();
    }

    @Override
    protected synchronized void handleFailure(int response) {
        super.handleFailure(response);
        // Beyond the base warning, a 403 is only logged.
        if (response == 403)
        {
            AppLogger.debug("handleFailure: 403");
            AppLogger.info("Received 403 response from server. Displaying the toast message to check the date/time settings.");
        }
        else if (response ==412)
        {
            // For 412 the stored secure channel URL is cleared and the channel is rebuilt at once;
            // a channel that is still unconfigured is logged, not retried.
            SecureChannelConfig secureChannelUtil = new SecureChannelConfig();
            secureChannelUtil.clearSecureChannelUrl();
            if(!secureChannelUtil.getOrCreateSecureChannel(context).isConfigured())
            {
                AppLogger.error("Error setting up secure channel");
            }

        }
    }

    @Override
    protected synchronized void onCommandsApplied() {
        super.onCommandsApplied();
    }

    @Override
    protected synchronized void persistCommand(CommandItem command) {
        if (command == null)
        {
            AppLogger.debugWithTag("SdkCommandSendThread", "command is null");
            return;
        }
        SharedPreferences preferences = SdkContextHolder.getSdkContext().getSharedPreferences();

        final byte[] stored = SdkContextHolder.getSdkContext().getCrypto().decryptStringToBytes(preferences.getString("pending_commands_key", ""));
        // If decryption returns null, the stored list is treated as empty.
        final String JSON_COMMAND = stored == null ? "" : new String(stored);
        AppLogger.debugWithTag("SdkCommandSendThread", "persistCommand --- jsonCommand " + JSON_COMMAND);

        Gson gson = new Gson();

        List<CommandItem> pendingCmds;
        if(TextUtils.isEmpty(JSON_COMMAND))
        {
            pendingCmds = new ArrayList<>(1);
        }
        else
        {
            // The TypeToken carries the generic element type, so Gson builds CommandItem objects
            // instead of maps.
            Type cItemsType = new TypeToken<List<CommandItem>>() {

            }.getType();

            pendingCmds = gson.fromJson(JSON_COMMAND,cItemsType);
        }

        // contains uses CommandItem.equals, so a command with the same type and response is stored
        // once even if it is received on several polls.
        if(!pendingCmds.contains(command)) {
            AppLogger.debugWithTag("SdkCommandSendThread", "persistCommand --- adding command " + command.type);
            pendingCmds.add(command);
            // The whole list is serialized, encrypted and written back; apply saves to disk
            // asynchronously.
            preferences.edit().putString("pending_commands_key", SdkContextHolder.getSdkContext().getCrypto().encryptToString(gson.toJson(pendingCmds).getBytes())).apply();
        }
    }

    @Override
    protected synchronized void processCommands(List<CommandItem> commands) throws SAXException {
        super.processCommands(commands);
    }

    @Override
    public synchronized void onCommandStateChanged(CommandType commandType) {
        super.onCommandStateChanged(commandType);
    }

    @Override
    public synchronized void setSyncInProgress(boolean bSyncState) {
        super.setSyncInProgress(bSyncState);
    }
}
