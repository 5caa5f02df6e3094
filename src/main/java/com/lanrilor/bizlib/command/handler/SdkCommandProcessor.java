/*
 * Builds the SDK's command chain, SendMessageCommandHandler first and BreakMdmCommandHandler last,
 * and logs each command before it enters the chain; a type neither handler takes ends as FAILURE.
 */
package com.lanrilor.bizlib.command.handler;

import android.content.Context;

import com.lanrilor.bizlib.command.CommandStatusType;
import com.lanrilor.bizlib.command.CommandType;
import com.lanrilor.util.AppLogger;

public class SdkCommandProcessor extends DelegatingCommandHandler {


    public SdkCommandProcessor(Context context) {
        super(new SendMessageCommandHandler(new BreakMdmCommandHandler(context, null), context));
    }

    public static synchronized SdkCommandProcessor getInstance(Context context) {
        SdkCommandProcessor processor;
        // Each call constructs a new processor with its own chain; nothing is kept between calls.
        processor = new SdkCommandProcessor(context);
        return processor;
    }

    @Override
    public CommandStatusType handleCommand(CommandType type, String data) {
        AppLogger.debugWithTag("SdkCommandProcessor", "Command received: " + type.toString());
        return super.handleCommand(type, data);
    }
}
