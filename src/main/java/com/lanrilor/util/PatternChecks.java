package com.lanrilor.util;

/**
 * Class to perform pattern analysis on a password.
 */

public final class PatternChecks {


    /**
     * Checks the contents of the password for a sequence of three ascending characters
     * both A-B-C and 1-2-3 are "ascending sequences".
     *
     * @param password The password to check for ascending sequences.
     * @return true if the password contains an ascending sequence.
     */
    public static boolean hasAscendingSequence(final char[] password) {
        /*
          Don't attempt to find ascending sequences for a small array.
         */
        if (password == null || password.length < 3) {
            return false;
        }

        /*
          Find three ascending characters in a row.
          For loop starts at 2 to avoid array index out of range exceptions.
         */
        for (int i = 2; i < password.length; ++i) {
            if (password[i] == password[i - 1] + 1 && password[i - 1] == password[i - 2] + 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the contents of the password for two or more instances of a repeating characters.
     * This password "111111" will be considered repeating characters.
     *
     * @param password The password to check for repeating characters.
     * @return true if the password contains repeating characters.
     */
    public static boolean hasRepeatingChars(final char[] password) {
        /*
         * Don't attempt to find repeating characters for a small array.
         */
        if (password == null || password.length < 2) {
            return false;
        }

        /*
         * Find one or more instances of the same character in a row.
         */
        for (int i = 1; i < password.length; ++i) {
            if (password[i] == password[i - 1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the contents of the password for a sequence of three sequential characters.
     * A-B-C, 1-2-3, and 3-2-1 are all "sequences".
     *
     * @param password The password to check for sequences.
     * @return true if the password contains a sequence.
     */
    public static boolean hasSequentialChars(final char[] password) {
        return hasAscendingSequence(password) || hasDescendingSequence(password);
    }


    /**
     * Checks the contents of the password for a sequence of three descending characters
     * both C-B-A and 3-2-1 are "descending sequences".
     *
     * @param password The password to check for descending sequences.
     * @return true if the password contains an descending sequence.
     */
    public static boolean hasDescendingSequence(final char[] password) {
        /*
         * Don't attempt to find descending sequences for a small array.
         */
        if (password == null || password.length < 3) {
            return false;
        }

        /*
         * Find three descending characters in a row.
         * For loop starts at 2 to avoid array index out of range exceptions.
         */
        for (int i = 2; i < password.length; ++i) {
            if (password[i] == password[i - 1] - 1 && password[i - 1] == password[i - 2] - 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the password is empty or contains sequential or repeating characters.
     *
     * @param password The password to check.
     * @return true if the password is predictable.
     */
    public static boolean isPredictablePattern(final char[] password) {
        if (ArrayUtils.isEmpty(password)) {
            return true;
        }
        return hasSequentialChars(password) || hasRepeatingChars(password);
    }
}
