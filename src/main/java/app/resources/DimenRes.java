/*
 * Two compile-time int constants; using code copies these values in when compiled.
 */
package app.resources;

public final class DimenRes
{
    public final static int DIMEN_MARGIN  = 2131886740;
    public final static int DIMEN_PADDING = 2131886725;
}
