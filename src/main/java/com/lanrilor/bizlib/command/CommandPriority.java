package com.lanrilor.bizlib.command;

/**
 * Priority of a received command; commands run in declaration order of their priority.
 */
public enum CommandPriority {
    /**
     * The sole constant, so every command has this priority.
     */
    LOW
}
