/*
 * An empty final class with no fields or methods.
 */
package app.event.callback;

public final class Placeholder {
}
