/*
 * Job-based background service whose onHandleWork logs the intent and forwards it to handleIntent,
 * an empty hook that subclasses override.
 */
package com.lanrilor.sdk;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentWrapperService;

public class AWJobIntentService extends JobIntentWrapperService{
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("AW Background Service", "hanlde intent for " + this);
        handleIntent(intent);
    }

    @Deprecated
    protected void handleIntent(Intent intent){
    }
}
