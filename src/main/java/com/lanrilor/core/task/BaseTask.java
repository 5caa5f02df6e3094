/*
 * Abstract Task that keeps the caller's Context and a fresh TaskResult for subclasses; onResult
 * does nothing by default.
 */
package com.lanrilor.core.task;

import android.content.Context;

public abstract class BaseTask implements Task{

    protected Context context;

    protected TaskResult result;

    public BaseTask(Context context){
        this.context = context;
        this.result = new TaskResult();
    }

    @Override
    public void onResult(TaskResult result) {
        /*no - op*/
    }
}
