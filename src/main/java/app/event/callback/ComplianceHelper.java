package app.event.callback;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the broadcasts that a DispatchReceiver passes on.
 */
interface ComplianceHelper {
    void handleReceive(Context context, Intent intent);
}
