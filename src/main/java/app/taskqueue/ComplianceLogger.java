/*
 * One callback type that receives both outcomes of a TaskFuture.
 */
package app.taskqueue;

public interface ComplianceLogger<T> extends SuccessCallback<T>, FailureCallback {}
