package com.vmware.xsw.settings

/// <summary>
/// Checks if the specified string is the "children" specifier.
/// </summary>
/// <param name="specifier">The specifier to check for the "children" string placeholder, e.g. "children".</param>
/// <returns>True if the specifier is the children specifier.</returns>
fun isChildren(specifier: String): Boolean {
    // Exact, case-sensitive match; "Children" returns false.
    return specifier == "children"
}
