/*
 * Lists the seven kinds of value a settings Value can report.
 */
package com.vmware.xsw.settings;

import androidx.annotation.Keep;

@Keep
public enum ValueType {
    STRING,
    INT,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    BLOB,
    NIL
}
