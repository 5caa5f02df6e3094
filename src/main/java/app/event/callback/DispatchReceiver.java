/*
 * Forwards every broadcast this receiver gets, with its context and intent unchanged, to the
 * ComplianceHelper passed in at construction, which does all handling.
 */
package app.event.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DispatchReceiver extends BroadcastReceiver {
    final ComplianceHelper delegate;

    DispatchReceiver(ComplianceHelper handler, Placeholder placeholder) {
        this.delegate = handler;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        this.delegate.handleReceive(context, intent);
    }
}
