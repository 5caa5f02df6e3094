/*
 * Contract for the PIN store's crypto object, which the storage classes reach through
 * UnifiedPinComponents.getPinStore. They use only getSalt and getStore to build the current token;
 * the other methods cover encryption, hashing, rs1, pzleBox and dkSalt computation, PIN checks,
 * and setup or unlock bundles.
 */
package com.lanrilor.keymanagement.unifiedpin.storage;

import android.os.Bundle;

import com.lanrilor.login.ui.model.AuthMetaData;

public interface TokenCrypto
{
    TokenStore getStore();

    void setToken(PinToken newToken);

    void clear();

    boolean isInitialized();

    Bundle createUnlockBundle(byte[] pzleBox, AuthMetaData metadata, boolean setPin);

    byte[] encrypt(byte[] source);

    byte[] decrypt(byte[] source);

    byte[] hash(byte[] input);

    boolean isKeyReady();

    byte[] getSalt();

    byte[] computeRs1(PinToken pinToken);

    byte[] computePzleBox(PinToken pinToken);

    Bundle createSetupBundle(byte[] rs1, byte[] pzleBox, AuthMetaData metadata, boolean storeToken);

    byte[] computeDkSalt(PinToken pinToken);

    boolean verifyPin(byte[] salt, String usersPin, String rs1Hex);
}
