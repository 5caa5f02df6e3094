/*
 * Null-tolerant array helpers: joining and copying generic arrays, reflective length and emptiness
 * checks, cutting char data at a NUL, hex formatting, and boxing conversions between int arrays,
 * Integer arrays and integer sets. Most methods treat null as empty or return null for null, but
 * toHexString and toIntArray expect non-null input.
 */
package com.lanrilor.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class ArrayUtils
{
  public static final Integer[] EMPTY_INTEGERS = new Integer[0];
  
  /**
   * The result takes its element type from array1, and with one null argument the other is simply
   * cloned. If array2's elements can't be stored in that type, as when joining an Integer[] with a
   * String[], the ArrayStoreException from arraycopy becomes an IllegalArgumentException naming
   * both types.
   */
  public static <T> T[] concat(T[] array1, T... array2)
  {
    if (array1 == null) {
      return copyArray(array2);
    }
    if (array2 == null) {
      return copyArray(array1);
    }
    Class<?> type1Class = array1.getClass().getComponentType();
    T[] newArray = (T[])Array.newInstance(type1Class, array1.length + array2.length);
    System.arraycopy(array1, 0, newArray, 0, array1.length);
    try
    {
      System.arraycopy(array2, 0, newArray, array1.length, array2.length);
    }
    catch (ArrayStoreException e)
    {
      Class<?> type2Class = array2.getClass().getComponentType();
      if (!type1Class.isAssignableFrom(type2Class)) {
        throw new IllegalArgumentException("Cannot store " + type2Class.getName() + " in an array of " + type1Class.getName(), e);
      }
      throw e;
    }
    return newArray;
  }
  
  public static <T> T[] copyArray(T[] array1)
  {
    if (array1 == null) {
      return null;
    }
    return (T[])array1.clone();
  }
  
  public static int getLength(Object array1)
  {
    if (array1 == null) {
      return 0;
    }
    return Array.getLength(array1);
  }
  
  /**
   * Returns the chars before the first NUL, or the same array when there is none; for example a,
   * b, NUL, c gives a, b.
   */
  public static char[] trimAtNull(char[] text)
  {
    if ((text != null) && (text.length > 0)) {
      for (int i = 0; i < text.length; i++) {
        if (text[i] == 0) {
          return Arrays.copyOfRange(text, 0, i);
        }
      }
    }
    return text;
  }
  
  public static boolean isEmpty(byte[] array1)
  {
    return getLength(array1) == 0;
  }
  
  public static boolean isEmpty(char[] array1)
  {
    return getLength(array1) == 0;
  }
  
  public static boolean isEmpty(int[] array1)
  {
    return getLength(array1) == 0;
  }
  
  public static boolean isEmpty(Object[] array1)
  {
    return array1 == null ? true : array1.length == 0;
  }
  
  public static String toHexString(byte[] bytes)
  {
    StringBuilder buf = new StringBuilder();
    // Each byte becomes two uppercase hex digits, and negative bytes are formatted as unsigned, so
    // {0x0A, -1} yields 0AFF.
    for (int i = 0; i < bytes.length; i++) {
      buf.append(String.format("%02X", new Object[] { Byte.valueOf(bytes[i]) }));
    }
    return buf.toString();
  }
  
  public static int[] toIntArray(Set<Integer> set)
  {
    int[] ret = new int[set.size()];
    int i = 0;
    for (Iterator<Integer> iterator = set.iterator(); iterator.hasNext(); i++)
    {
      int e = ((Integer)iterator.next()).intValue();
      ret[i] = e;
    }
    return ret;
  }
  
  public static Integer[] toIntegerArray(int[] array)
  {
    if (array == null) {
      return null;
    }
    // Empty input returns the shared EMPTY_INTEGERS instance rather than a new array.
    if (array.length == 0) {
      return EMPTY_INTEGERS;
    }
    Integer[] result = new Integer[array.length];
    for (int i = 0; i < array.length; i++) {
      result[i] = Integer.valueOf(array[i]);
    }
    return result;
  }
}
