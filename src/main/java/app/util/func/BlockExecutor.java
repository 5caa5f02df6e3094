/*
 * Runs a Kotlin no-argument function and hands its result back to the caller.
 */
package app.util.func;

public interface BlockExecutor {

    <R> R execute(kotlin.jvm.functions.Function0<? extends R> func);
}
