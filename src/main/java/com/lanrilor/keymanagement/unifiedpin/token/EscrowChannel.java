package com.lanrilor.keymanagement.unifiedpin.token;

import com.lanrilor.sdk.p2p.P2PChannel;

/**
 * Marker interface for the P2P channel used for key escrow.
 *
 * @see P2PChannel
 */
public interface EscrowChannel extends P2PChannel {
}
