/*
 * Wraps the head of a handler chain and forwards each command to it, so callers hold one object
 * however the chain is built.
 */
package com.lanrilor.bizlib.command.handler;

import com.lanrilor.bizlib.command.CommandStatusType;
import com.lanrilor.bizlib.command.CommandType;

public class DelegatingCommandHandler {
    private final BaseCommandHandler handler;

    public DelegatingCommandHandler(BaseCommandHandler handler) {
        this.handler = handler;
    }

    public CommandStatusType handleCommand(CommandType type, String data) {
        return handler.handleCommand(type, data);
    }
}
