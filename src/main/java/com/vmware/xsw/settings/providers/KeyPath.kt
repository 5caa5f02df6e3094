package com.vmware.xsw.settings.providers

// Key path relative to the context's base schema.
fun Context.keyName(): String {
    val base = this.baseSchema
    val keyPath = this.keypath
    // An empty base or a path equal to the base returns the full key path unchanged.
    val result : String = if (base == "" || base == keyPath)
    {
        keyPath
    } else if (keyPath.startsWith(base)) {
        (keyPath.substring((base + ".").length));
    }
    else {
        ""
    }

    return result
}
