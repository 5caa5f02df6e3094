/*
 * One compile-time int constant, copied into any code that uses it.
 */
package app.resources;

public final class IdRes
{
    public final static int ITEM_ROOT   = 2131361817;
}
