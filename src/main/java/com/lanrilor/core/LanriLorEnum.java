/*
 * Groups three nested enumerations, for install outcome, device maker and credential store state,
 * under an outer enum with no constants of its own.
 */
package com.lanrilor.core;

import android.os.Build;

/**
 * Holder for nested enumerations.
 */
public enum LanriLorEnum {
    /**
     * The lone semicolon gives the outer enum zero constants, so it has no instances and serves
     * only as a namespace.
     */
    ;

    /**
     * Application package installation status enumeration.
     */
    public enum InstallStatus {
        installFail(0), credPasswordFail(1), installSuccess(2), NotDefined(3), MarketAppMissing(4), PassWordMissing(5);

        /**
         * The constructor discards its argument, so only ordinal position, not the number in
         * parentheses, tells constants apart.
         */
        InstallStatus(int i) { }
    }

    /**
     * OEM mobile device manufacturer enumeration.
     */
    public enum OemId {
        /**
         * The boolean arguments, including the SDK_INT checks, are evaluated once when OemId
         * initializes, and then both constructors ignore them.
         */
        NotDefined(-1), SAFE(0), Motorola(1, true), LG(2, Build.VERSION.SDK_INT < 28),
        HTC(3), Lenovo(4), Panasonic(5), MotorolaMXMC40(7, true), KNOX(8),
        MotorolaMXET1(9, true), Intel(10), Amazon(11, true), Nook(12), Bluebird(13),
        Sony(14, true), Concierge(15), Asus(16), Gigabyte(17), Rugged(18), Aoc(19),
        Unitech(20), KNOXELM(21, true), SAFEELM(22, true), OEM(23), KYOCERA(24),
        Huawei(25, Build.VERSION.SDK_INT > 23), Honeywell(26, true), MSI(27), GOOGLEGLASS(28);

        OemId(int i) { }
        OemId(int i, boolean b) { }
    }

    /**
     * Credential store state enumeration.
     */
    public enum CredStoreState {
        UNLOCKED, LOCKED, UNINITIALIZED, UNLOCK_STARTED
    }
}
