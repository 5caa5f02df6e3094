/*
 * Shows the system private-key chooser as soon as the activity is created and turns the user's
 * answer into a tunnel event. The alias passed in the launching intent is pre-selected in the
 * chooser. The callback posts a granted or not-granted event through the shared event sender and
 * then closes the activity, so the activity lasts for a single selection.
 */
package com.lanrilor.tunnel.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.util.VpnLogger;

/**
 * Activity to hold a the choose private key dialog for certificate selection
 */
public class KeyChainActivity extends Activity
{
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        String certAlias = getIntent ()
                .getStringExtra ("CERT_ALIAS_KEY");
        // Key types, issuers and host are null and the port is -1, so none of them narrows the
        // chooser; a null certAlias just means no alias is pre-selected.
        KeyChain.choosePrivateKeyAlias (KeyChainActivity.this,
                                        new CertAliasListener (),
                                        null,
                                        null,
                                        null,
                                        -1,
                                        certAlias);
    }

    private class CertAliasListener implements KeyChainAliasCallback
    {
        @Override
        public void alias (String certAlias)
        {
            VpnLogger.debug ("KeyChainActivity: AliasResponse: " + certAlias);
            TunnelEventsContract.Event event;
            // The chooser reports null when no alias was chosen, and that becomes the not-granted
            // event.
            if (certAlias == null)
            {
                event = TunnelEventsContract.obtain (TunnelEventsContract.EventType.CERT_PERMISSION_NOT_GRANTED);
            }
            else
            {
                event = TunnelEventsContract.obtain (TunnelEventsContract.EventType.CERT_PERMISSION_GRANTED);
            }

            StateStore.getInstance ().getEventSender ().postEvent (event);
            // The activity is finished only after the event is posted.
            KeyChainActivity.this.finish ();
        }
    }
}
