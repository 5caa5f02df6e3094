package app.util;

/**
 * Helper class to add identity method.
 */

public final class Identity {

    /**
     * Returns its argument unchanged, for use where a function reference is expected.
     */
    public static <T> T identity(T item){
        return item;
    }
}
