/*
 * Carries a task's outcome, a success flag, an integer code and an arbitrary payload, and can be
 * written to a Parcel. The payload and code setters return this for chaining. Writing and reading
 * must keep the same field order: success as a 1 or 0 int, then code, then the payload as a
 * Parcelable.
 */
package com.lanrilor.core.task;

import android.os.Parcel;
import android.os.Parcelable;

public final class TaskResult implements Parcelable {

    private Object payload;

    private boolean success;

    private int code;

    public TaskResult(){}

    protected TaskResult(Parcel in) {
        success = in.readInt()==1;
        code = in.readInt();
        payload = in.readParcelable(TaskResult.class.getClassLoader());
    }

    public static final Creator<TaskResult> CREATOR = new Creator<TaskResult>() {
        @Override
        public TaskResult createFromParcel(Parcel in) {
            return new TaskResult(in);
        }

        @Override
        public TaskResult[] newArray(int size) {
            return new TaskResult[size];
        }
    };

    /**
     * Return the object handle created by the implementation.
     * The payload must implement Parcelable to be written to a parcel.
     */
    public Object getPayload() {
        return payload;
    }

    /**
     * Status code set for the execution.
     */
    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public TaskResult setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public TaskResult setCode(int code) {
        this.code = code;
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(success ? 1 : 0);
        parcel.writeInt(code);
        // A payload that is not Parcelable fails this cast with a ClassCastException; a null
        // payload passes the cast and is written as null.
        parcel.writeParcelable((Parcelable) payload, i);
    }
}
