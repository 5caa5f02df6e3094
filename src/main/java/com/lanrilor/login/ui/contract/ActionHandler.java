/*
 * Callbacks for a screen's done, cancel and save actions.
 */
package com.lanrilor.login.ui.contract;

public interface ActionHandler
{
    void onDone();
    void cancel();
    void onSave();
}
