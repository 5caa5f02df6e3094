/*
 * Contract for holding a key until it is escrowed, sending and fetching it, tracking whether
 * escrow succeeded, and resetting that state.
 */
package com.lanrilor.keymanagement.unifiedpin.escrow;

import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;

public interface EscrowKeyManager {

    void storeKey(byte[] key);

    DefaultEscrowKeyManager.Result sendEscrowKey(Context context, EscrowRecord escrowRecord);

    boolean isPasscodeEscrowed();

    String fetchEscrowedKey(Context context, EscrowRecord escrowRecord);

    boolean isEscrowEnabled();

    void reset();
}
