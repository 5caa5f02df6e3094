package com.lanrilor.tunnel.ui.activities.diagnostics;

/**
 * A screen that shows while logs are being collected.
 */
public interface LogView
{
    /**
     * true shows the progress indicator, false hides it.
     */
    void setProgressVisible(boolean visible);
}
