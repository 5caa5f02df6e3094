/*
 * Polls the command server and runs what it returns. run takes a lock shared by every instance and
 * calls checkForCommands, which loops over requests until the server has nothing more.
 * processCommands then sorts the collected items by priority and passes each to the delegating
 * handler. Each request goes through sendRequest, which wraps the message in a SecureMessage,
 * treats only HTTP 200 as success and may trigger a local BREAK_MDM on 401. The empty protected
 * methods are hooks for subclasses.
 */
package com.lanrilor.bizlib.command;

import android.content.Context;

import com.lanrilor.bizlib.command.handler.DelegatingCommandHandler;
import com.lanrilor.net.BaseMessage;
import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.SecureChannelConfig;
import com.lanrilor.net.securechannel.SecureMessage;
import com.lanrilor.sdk.configuration.EnrollmentStatusUtil;
import com.lanrilor.util.AppLogger;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.SAXException;

/**
 * This class is the runnable that performs the work of actually sending a command request and
 * processing the response.
 */
public class CommandSendThread implements Runnable{
    protected final Context context;
    protected final CommandMessage message;
    protected final SecureChannelConfig secureChannel;
    private final CommandFactory commandFactory;
    private final DelegatingCommandHandler commandHandler;
    /**
     * Static, so only one poll runs at a time across all instances; being reentrant, the holding
     * thread may lock it again.
     */
    protected static final Lock sendLock = new ReentrantLock();

    public CommandSendThread(Context context, SecureChannelConfig secureChannel,
            DelegatingCommandHandler handler, CommandFactory factory, CommandMessage message) {
        this.context = context;
        this.secureChannel = secureChannel;
        this.commandHandler = handler;
        this.commandFactory = factory;
        this.message = message;
    }

    protected List<CommandItem> checkForCommands()
            throws SAXException, MalformedURLException {
        AppLogger.info("Checking for commands");
        // The first request reports IDLE with an empty id, which CommandMessage leaves out of the
        // XML, so no cmdId element is sent.
        CommandStatusType status = CommandStatusType.IDLE;
        String commandId = "";
        List<CommandItem> commands = new ArrayList();
        String response;

        // Example: request 1 sends IDLE with no id and gets command A. Request 2 sends SUCCESS
        // with id A and gets command B. Request 3 sends SUCCESS with id B, gets an empty body, and
        // the loop ends with [A, B].
        do {
            this.message.setStatus(status);
            this.message.setCommandId(commandId);
            this.message.clearResponse();
            // A failed send stops polling, but commands already collected are still returned and
            // processed.
            if (!sendRequest(this.message)) {
                break;
            }
            response = this.message.getResponse();
            if (response == null) {
                AppLogger.error("checkForCommands: null response; exit");
                break;
            }
            if (response.length() > 0) {
                setSyncInProgress(true);
                CommandMessageParser parser = new CommandMessageParser(response);
                parser.parse();
                CommandType type = parser.commandType;
                CommandItem command = commandFactory.createCommand(type, parser.getTarget(), response);
                AppLogger.info("checkForCommands: Command received from console = " + command.type);
                String cmdId = parser.commandId;
                // If the server repeats the id just acknowledged, the item is not added again, yet
                // it is still reported and persisted.
                if (!commandId.contentEquals(cmdId)) {
                    commands.add(command);
                    status = CommandStatusType.SUCCESS;
                }
                onCommandStateChanged(command.type);
                persistCommand(command);
                commandId = cmdId;
            }
        } while (response.length() > 0);
        setSyncInProgress(false);

        return commands;
    }

    protected boolean shouldPerformBreakMdm(CommandMessage message) {
        AppLogger.infoWithTag("SDKClearApp", "checking command endpoint 401 response with status end point");

        String lanrilorServerUrl = this.secureChannel.getServerUrl();
        ServerAddress serverAddress = message.getServerAddress();
        String checkStatusPath = serverAddress.getAppPath();
        // Breaks MDM only when the status endpoint, at the secure channel's URL and this message's
        // app path, reports that the device is not enrolled.
        return !EnrollmentStatusUtil.isDeviceEnrolled(lanrilorServerUrl, checkStatusPath, this.context);
    }

    protected void performBreakMdm() {
        AppLogger.debug("Received 401: performing Break MDM!!");
        this.commandHandler.handleCommand(CommandType.BREAK_MDM, "");
    }

    protected void handleFailure(int responseCode) {
        AppLogger.warn("Command server returned failure. Check server logs. Response code: " + responseCode);
    }

    protected void onCommandsApplied() {
    }

    protected void onProcessingComplete() {
    }

    protected void persistCommand(CommandItem command) {
        throw null;
    }

    protected void processCommands(List<CommandItem> commandItems) throws SAXException {
        if (commandItems != null && !commandItems.isEmpty()) {
            // Collections.sort is stable, so commands with equal priority keep the order they
            // arrived in.
            Collections.sort(commandItems, new PriorityComparator());
            for (CommandItem commandItem : commandItems) {
                onCommandReceived(commandItem);
                this.commandHandler.handleCommand(commandItem.type, commandItem.response);
            }
            // onProcessingComplete runs on both paths; onCommandsApplied runs only when at least
            // one command was handled.
            onProcessingComplete();
            onCommandsApplied();
        } else {
            onProcessingComplete();
        }
    }

    protected void onCommandReceived(CommandItem command) {
    }

    protected boolean sendRequest(CommandMessage message) throws MalformedURLException {
        BaseMessage secureMessage = new SecureMessage(secureChannel, message);
        secureMessage.send();
        int responseCode = secureMessage.getResponseStatusCode();

        boolean success = responseCode == 200;
        // A 401 is still a failure: after the enrollment check it also goes through handleFailure
        // and ends the poll loop.
        if (responseCode == 401 && this.shouldPerformBreakMdm(message)) {
            this.performBreakMdm();
        }

        if (!success) {
            this.handleFailure(responseCode);
        }
        return success;
    }

    public void onCommandStateChanged(CommandType type) {
        AppLogger.debug("CommandSendThread : OG ChangeState " + type);
    }

    public void setSyncInProgress(boolean syncInProgress) {
        AppLogger.debug("CommandSendThread : sync in progress State " + syncInProgress);
    }



    private class PriorityComparator implements Comparator<CommandItem> {
        private PriorityComparator() {
        }

        @Override
        public int compare(CommandItem first, CommandItem second) {
            return first.getPriority().compareTo(second.getPriority());
        }
    }

    @Override
    public void run() {
        // The lock is released in finally, and any exception is logged rather than thrown; an
        // exception while polling skips processCommands for this run.
        try {
            this.sendLock.lock();

            List<CommandItem> cmds = checkForCommands();
            processCommands(cmds);
        } catch (Exception e) {
            AppLogger.errorThrowable("An error occurred while checking for commands.", e);
        } finally {
            this.sendLock.unlock();
        }

    }
}
