/*
 * Builds two tables that turn a ValueType ordinal into the case number a switch over ValueType
 * uses; the static block fills both once, when the class is loaded.
 */
package com.vmware.xsw.settings.providers;

import com.vmware.xsw.settings.ValueType;

/**
 * An auto-generated map which associates enum values in ValueType with case values in a switch statement
 */
public final class ValueTypeSwitchMap {
    /**
     * INT through BLOB map to 1 through 6 and NIL stays 0. Example: STRING has ordinal 0, so entry
     * 0 holds 5.
     */
    public static final int[] $SwitchMap$com$vmware$xsw$settings$ValueType = new int[ValueType.values().length];
    /**
     * Same labels as the first table, plus NIL mapped to 7, so no entry is left 0.
     */
    public static final int[] $SwitchMap$com$vmware$xsw$settings$ValueType$;

    static {
        ValueType type = ValueType.INT;
        $SwitchMap$com$vmware$xsw$settings$ValueType[type.ordinal()] = 1;
        ValueType type1 = ValueType.FLOAT;
        $SwitchMap$com$vmware$xsw$settings$ValueType[type1.ordinal()] = 2;
        ValueType type2 = ValueType.DOUBLE;
        $SwitchMap$com$vmware$xsw$settings$ValueType[type2.ordinal()] = 3;
        ValueType type3 = ValueType.BOOLEAN;
        $SwitchMap$com$vmware$xsw$settings$ValueType[type3.ordinal()] = 4;
        ValueType type4 = ValueType.STRING;
        $SwitchMap$com$vmware$xsw$settings$ValueType[type4.ordinal()] = 5;
        ValueType type5 = ValueType.BLOB;
        $SwitchMap$com$vmware$xsw$settings$ValueType[type5.ordinal()] = 6;
        // Created and filled only after the first table, reusing the same type locals for the
        // shared labels.
        $SwitchMap$com$vmware$xsw$settings$ValueType$ = new int[ValueType.values().length];
        $SwitchMap$com$vmware$xsw$settings$ValueType$[type.ordinal()] = 1;
        $SwitchMap$com$vmware$xsw$settings$ValueType$[type1.ordinal()] = 2;
        $SwitchMap$com$vmware$xsw$settings$ValueType$[type2.ordinal()] = 3;
        $SwitchMap$com$vmware$xsw$settings$ValueType$[type3.ordinal()] = 4;
        $SwitchMap$com$vmware$xsw$settings$ValueType$[type4.ordinal()] = 5;
        $SwitchMap$com$vmware$xsw$settings$ValueType$[type5.ordinal()] = 6;
        $SwitchMap$com$vmware$xsw$settings$ValueType$[ValueType.NIL.ordinal()] = 7;
    }
}
