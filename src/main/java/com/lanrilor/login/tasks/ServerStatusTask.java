package com.lanrilor.login.tasks;

import android.content.Context;

/**
 * The name the SDK controller gives the login type check: the console's answer for the group,
 * device and app (the result code is the login type).
 */
public class ServerStatusTask extends LoginTypeCheckTask {

    public ServerStatusTask(Context context, String host, String groupId, String deviceUid, String packageName) {
        // Same arguments in the same order as LoginTypeCheckTask, with no behaviour of its own.
        super(context, host, groupId, deviceUid, packageName);
    }
}
