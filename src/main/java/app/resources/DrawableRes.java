/*
 * Four compile-time int constants, one per icon name; callers inline them at compile time.
 */
package app.resources;

public final class DrawableRes
{
    public static final int ICON_ALERT    = 2131231648;
    public static final int ICON_INFO     = 2131231653;
    public static final int ICON_WARNING  = 2131231684;
    public static final int ICON_ERROR    = 2131231953;
}
