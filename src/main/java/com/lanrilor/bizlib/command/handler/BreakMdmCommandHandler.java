/*
 * Handles BREAK_MDM by asking ClearAppDataSender to clear the app's data with the
 * BREAK_MDM_COMMAND reason code; any other command type goes on to the next handler.
 */
package com.lanrilor.bizlib.command.handler;

import android.content.Context;

import com.lanrilor.bizlib.command.CommandStatusType;
import com.lanrilor.bizlib.command.CommandType;
import com.lanrilor.sdk.ClearAppDataSender;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;

public class BreakMdmCommandHandler extends BaseCommandHandler {
    private Context context;

    public BreakMdmCommandHandler(Context context, BaseCommandHandler nextHandler) {
        super(nextHandler);
        this.context = context;
    }

    @Override
    public CommandStatusType handleCommand(CommandType type, String data) {
        CommandStatusType result;
        if (type == CommandType.BREAK_MDM) {
            AppLogger.warnWithTag("SdkBreakMdmHandler", "Executing Break MDM: Clearing app data");
            new ClearAppDataSender(context).clearAppData(ClearReasonCode.BREAK_MDM_COMMAND);
            // SUCCESS is returned once clearAppData returns; the data argument plays no part in
            // this command.
            result = CommandStatusType.SUCCESS;
        } else {
            result = passToNext(type, data);
        }
        return result;
    }
}
