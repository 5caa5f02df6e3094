package com.lanrilor.keymanagement.unifiedpin.token;

import android.content.ComponentName;

import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.p2p.P2PChannel;

import java.util.concurrent.TimeUnit;

import app.taskqueue.TaskFuture;

/**
 * Token service providing access to the user's token and the escrow of keys.
 */
public interface TokenService extends P2PChannel {

    /**
     * Provide escrow data to be sent to the server.
     *
     * @param keyBytes          The raw bytes of the key.
     * @param encryptedKeyBytes The encrypted bytes of the key.
     * @param currentUser       authentication data associated with the current user.
     */
    void saveEscrowKeys(byte[] keyBytes, byte[] encryptedKeyBytes, AuthMetaData currentUser);

    /**
     * Escrows the key described by the given record.
     *
     * @param escrowRecord The record carrying the signing parameters.
     */
    TaskFuture<Boolean> escrowKey(DefaultEscrowRecord escrowRecord, byte[] user, AuthMetaData metaData);

    /**
     * Clear the token held by this client.
     */
    void clearToken();

    /**
     * Determine if a token is currently held by this service.
     *
     * @return true if token is available
     */
    boolean hasToken();

    /**
     * Applies a known token to this process.
     *
     * @param salt  The PBKDF2 salt.
     * @param token A known token.
     */
    void applyToken(byte[] salt, PinToken token);

    /**
     * Blocks until a token is available or the timeout elapses.
     *
     * @return a token
     * @throws InterruptedException
     */
    PinToken awaitToken(int timeout, TimeUnit timeoutUnit, int pollIntervalMillis) throws InterruptedException;

    /**
     * Asynchronously requests a token.
     *
     * @param prompt         A parameter for specifying if the user may be prompted for input.
     * @param timeout        The timeout value.
     * @param timeoutUnit    The timeout unit for specifying the timeout.
     * @param pollIntervalMs The interval in milliseconds which should be used to check if the service is ready.
     */
    TaskFuture<Boolean> requestToken(boolean prompt, int timeout, TimeUnit timeoutUnit, int pollIntervalMs);

    /**
     * Wait for a token to be ready.
     *
     * @param timeout        The timeout value.
     * @param timeoutUnit    The timeout unit for specifying the timeout.
     * @param pollIntervalMs The interval in milliseconds which should be used to check if the service is ready.
     */
    PinToken awaitTokenReady(int timeout, TimeUnit timeoutUnit, int pollIntervalMs) throws InterruptedException;

    /**
     * Used when waiting to be informed of the readiness of the token service.
     */
    TaskFuture<Boolean> observeReady();

    /**
     * Register a listener for events of the service.
     *
     * @param listener the listener to be registered.
     */
    void registerListener(Listener listener);

    /**
     * Unregister a listener from the service.
     *
     * @param listener the listener to unregister.
     */
    void unregisterListener(Listener listener);

    /**
     * Listener for events of the token service.
     */
    interface Listener {
        /**
         * Triggered when a token is in a ready state.
         */
        void onServiceConnected(ComponentName name, TokenService service, PinToken token);

        /**
         * Triggered when a token has been retrieved.
         */
        void onKeyRetrieved(boolean isSuccess, byte[] escrowedToken);

        /**
         * Triggered when a token has been stored.
         */
        void onKeyStored(boolean isSuccess, byte[] escrowedToken);

        /**
         * Triggered when the token service has entered a new escrow state.
         *
         * @param state the new escrow state.
         */
        void onEscrowStateChanged(boolean state);
    }

}
