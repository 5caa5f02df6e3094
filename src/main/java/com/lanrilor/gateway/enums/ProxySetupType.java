/*
 * Enumerates five proxy setup kinds, from NONE to PACV2, carrying no extra data.
 */
package com.lanrilor.gateway.enums;

public enum ProxySetupType {
    NONE,
    BASIC_USERNAME_PASSWORD,
    MAG,
    TUNNEL,
    PACV2
}
