/*
 * Four compile-time int constants named by plural category, inlined into using code at compile
 * time.
 */
package app.resources;

public final class PluralsRes
{
    public final static int ITEMS_ONE =  2131689473;
    public final static int ITEMS_MANY = 2131689474;
    public final static int ITEMS_FEW =  2131689475;
    public final static int ITEMS_OTHER = 2131689477;
}
