/*
 * Compile-time int constant; callers inline the value and need recompiling after changes.
 */
package app.resources;

public final class BoolRes
{
    public final static int ALLOW_OFFLINE = 2131034119;
}
