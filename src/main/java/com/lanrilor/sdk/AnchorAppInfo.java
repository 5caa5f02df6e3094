package com.lanrilor.sdk;

/**
 * AnchorAppInfo
 * Package names of the anchor apps and their matching display names.
 * Both arrays share the same order.
 */
public class AnchorAppInfo
{
    // App package names
    public static final String[] packageNames =
            { "com.lanrilor.androidagent",
                    "com.lanrilor.vmworkspace",
                    "com.lanrilor.androidagent.connect",
                    "com.lanrilor.workspace",
                    "com.lanrilor.workspace.connect" };

    // Display names, in the same order as packageNames
    public static final String[] displayNames =
            { "Agent",
                    "Workspace ONE",
                    "Agent(Connect)",
                    "Workspace",
                    "Workspace(Connect)" };
}
