/*
 * Four compile-time int constants named TITLE_*, each inlined into code that uses it.
 */
package app.resources;

public final class StringRes
{
    public static final int TITLE_HEADER      = 2131821085;
    public static final int TITLE_FOOTER      = 2131821231;
    public static final int TITLE_SUBTITLE    = 2131821271;
    public static final int TITLE_LABEL       = 2131821276;
}
