package com.lanrilor.core.task;

import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class TaskRunner {

    private SoftReference<ResultListener> listener;

    private BlockingDeque<Task> queue;

    private Task currentTask;

    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    private ExecutorService parallelExecutor = Executors.newCachedThreadPool();

    private final Object lock = new Object();

    public TaskRunner(){
        this.queue = new LinkedBlockingDeque<>();
    }

    /**
     * The method fires the actual task.
     * Upon completion, it delivers a keyed result to the listener, then passes it to the task.
     */
    private void runTask(Task task){
        TaskResult result = task.execute();
        String key = task.getKey();
        if (!TextUtils.isEmpty(key)){
            notifyListener(key, result);
        }
        task.onResult(result);
    }


    private void runInBackground(Task task){
        runTask(task);
    }

    /**
     * This method targets the current Task and then pulls a fresh one on completion.
     */
    private void runCurrent(){
        try {
            runTask(currentTask);
        } finally {
            runNext();
        }
    }

    /**
     * Fetches the next item in the queue and submits it for execution
     */
    private synchronized void runNext(){
        currentTask = queue.poll();
        if (currentTask != null) {
            serialExecutor.submit(() -> {
                runCurrent();
            });
        }
    }

    /**
     * Add the task to the queue and attempts execution.
     */
    public void enqueue(Task task){
        queue.offer(task);
        startIfIdle();
    }

    /**
     * Bypasses the queue and submits it for parallel execution
     */
    public void executeParallel(Task task){
        parallelExecutor.submit(() -> {
            runInBackground(task);
        });
    }

    /**
     * Delivers the result to the listener, if it is still referenced.
     */
    public void notifyListener(String key, TaskResult taskResult) {
        synchronized (lock){
            if (this.listener != null && this.listener.get() != null){
                this.listener.get().deliver(key, taskResult);
            }
        }
    }

    /**
     * Listener is held through a soft reference.
     */
    public void setListener(ResultListener listener) {
        this.listener = new SoftReference<>(listener);
    }

    /**
     * If no task is running, starts the next one in the queue.
     */
    public synchronized void startIfIdle(){
        if (currentTask==null){
            runNext();
        }
    }
}
