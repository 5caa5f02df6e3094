package com.lanrilor.util;

import java.util.Arrays;

/**
 * Utilities for working with Java Objects.
 */

public class ObjectUtils {

    /**
     * Determine whether two Objects are "equal". Will handle nulls, ensuring that two Objects
     * that are null will compare as true. The result of calling Object.equals() may vary,
     * depending on the class implementation.
     *
     * @param obj1 The first object to test.
     * @param obj2 The second object to test.
     *
     * @return true if two null objects, or both object's equals() methods return true.
     */
    public static boolean equalsNullSafe(Object obj1, Object obj2) {
        return (obj1 == obj2)
                || (obj1 != null && obj1.equals(obj2));
    }


    /**
     * Apply a Java Arrays.hashCode() function to an array of objects.
     *
     * @param objects An Object or array of Objects.
     *
     * @return The hash code value for the objects
     */
    public static int hashAll(Object... objects) {
        return Arrays.hashCode(objects);
    }

}
