/*
 * Base of a chain of command handlers: each subclass handles the command types it recognises and
 * hands every other type to the next handler through passToNext.
 */
package com.lanrilor.bizlib.command.handler;

import com.lanrilor.bizlib.command.CommandStatusType;
import com.lanrilor.bizlib.command.CommandType;

public abstract class BaseCommandHandler {
    private final BaseCommandHandler nextHandler;

    public BaseCommandHandler(BaseCommandHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    public abstract CommandStatusType handleCommand(CommandType commandType, String data);

    /**
     * With no next handler the result is FAILURE, so a type no handler in the chain claims ends as
     * FAILURE.
     */
    protected CommandStatusType passToNext(CommandType type, String data) {
        CommandStatusType result = CommandStatusType.FAILURE;
        if (null != nextHandler) {
            result = nextHandler.handleCommand(type, data);
        }
        return result;
    }
}
