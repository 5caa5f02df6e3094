/*
 * Enumerates the sampler kinds, each tagged with a short numeric code. Versioned variants such as
 * SYSTEM_V5 through SYSTEM_V9 are separate constants next to their base entries.
 */
package com.lanrilor.interrogator;

public enum SamplerType {
    /**
     * The codes have gaps (10, then 13), so a constant's code differs from its ordinal(). For
     * example, GPS has ordinal 0 but code 10.
     */
    GPS((short) 10),
    WIFISTATE((short) 13),
    WIFICONFIGLIST((short) 14),
    ACCOUNTS((short) 15),
    CONTACTS((short) 16),
    MOBILEDATAUSAGE((short) 17),
    POWER((short) 20),
    MEMORY((short) 21),
    SYSTEM((short) 25),
    CELL_SIGNAL_QUALITY((short) 32),
    CELL_TOWER_INFORMATION((short) 33),
    CELL_INFORMATION((short) 34),
    NETWORK_ADAPTER((short) 40),
    NETWORK_WLAN((short) 41),
    CALL_LOGS((short) 50),
    SMS_LOGS((short) 55),
    BLUETOOTHBASIC((short) 60),
    BLUETOOTHPEERLIST((short) 61),
    BLUETOOTHSTATE((short) 62),
    CERTIFICATE_LIST((short) 70),
    APPLICATION_LIST((short) 75),
    MANAGED_APP_LIST((short) 76),
    PROFILE_LIST((short) 80),
    SECURITY((short) 90),
    BROWSER_HISTORY((short) 91),
    NETWORK_WLANV2((short) 101),
    CALL_LOGS_V2((short) 102),
    SMS_LOGS_V2((short) 103),
    APPLICATION_LIST_V2((short) 106),
    TELECOM((short) 110),
    SYSTEM_V5((short) 111),
    ANALYTICS((short) 112),
    DEVICECAPABILITY((short) 114),
    PASSWORDPOLICY_PRE_API11((short) 115),
    PASSWORDPOLICY((short) 116),
    CONTAINER((short) 117),
    JOB_LIST((short) 119),
    FILE_ACTION_LIST((short) 120),
    ATTRIBUTE_LIST((short) 122),
    DATA_COLLECTION_LIST((short) 123),
    CELL_INFORMATIONV2((short) 123),
    APPLICATION_LIST_V4((short) 124),
    MEMORY_V2((short) 125),
    SYSTEM_V6((short) 127),
    EVENT_ACTION_LIST((short) 128),
    HARDWARE((short) 130),
    EFOTA_SAMPLE((short) 131),
    POWER_V2((short) 133),
    /**
     * A new version of a sampler takes a new code rather than reusing the base one. For example,
     * SYSTEM is 25, SYSTEM_V5 is 111, SYSTEM_V6 is 127, SYSTEM_V7 is 141 and SYSTEM_V9 is 150.
     */
    SYSTEM_V7((short) 141),
    SYSTEM_V9((short) 150),
    MEMORY_V3((short) 151),
    JOB_LIST_V2((short) 153);




    private SamplerType(short type) {

    }
}
