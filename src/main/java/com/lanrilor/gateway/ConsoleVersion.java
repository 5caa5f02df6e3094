package com.lanrilor.gateway;

import com.lanrilor.util.ObjectUtils;

/**
 * Encapsulates a console version and separates the parts for easy number comparison.
 */
public class ConsoleVersion implements Comparable<ConsoleVersion>
{
    // These use the convention VMajor_Minor_Patch_build
    public static final ConsoleVersion V7_2_2_0;
    public static final ConsoleVersion V8_0;
    public static final ConsoleVersion V8_5;
    public static final ConsoleVersion V9_2_0;
    /**
     * The versions the callers name: 8.0 also stands for a console whose version is unknown;
     * PKCS12 certificates come from 7.2.2.0, the passcode mode setting from 8.5, and policy
     * signing needs 9.2.0.
     */
    public static final ConsoleVersion EIGHT_DOT_ZERO;
    public static final ConsoleVersion DEFAULT_VERSION;
    public static final ConsoleVersion PKCS12_CERTIFICATE_MIN_VERSION;
    public static final ConsoleVersion PASSCODE_MODE_VERSION;
    public static final ConsoleVersion REQUIRED_VERSION;

    /**
     * Each alias is assigned after the constant it copies, so both names refer to one instance.
     * tryParse keeps a bad string from failing class initialisation and leaves that constant null
     * instead.
     */
    static
    {
        tryParse("6.5");
        tryParse("7.1");
        tryParse("7.2");
        V7_2_2_0 = tryParse("7.2.2.0");
        tryParse("7.3");
        tryParse("7.3.5.0");
        V8_0 = tryParse("8.0");
        V8_5 = tryParse("8.5");
        tryParse("9.0.5");
        tryParse("9.1.0");
        tryParse("9.1.1");
        tryParse("9.1.2");
        V9_2_0 = tryParse("9.2.0");
        EIGHT_DOT_ZERO = V8_0;
        DEFAULT_VERSION = V8_0;
        PKCS12_CERTIFICATE_MIN_VERSION = V7_2_2_0;
        PASSCODE_MODE_VERSION = V8_5;
        REQUIRED_VERSION = V9_2_0;
    }

    /**
     * The constructor sets all four to zero before parsing, so they are never null and absent
     * parts compare as 0.
     */
    private Short major;
    private Short minor;
    private Short patch;
    private Integer build;

    public static ConsoleVersion parse(String consoleVersion) throws Exception
    {
        return new ConsoleVersion(consoleVersion);
    }

    /**
     * Turns any parse failure into a null result instead of an exception.
     */
    private static ConsoleVersion tryParse(String consoleVersion)
    {
        try
        {
            return parse(consoleVersion);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public ConsoleVersion(String consoleVersion) throws Exception
    {
        major = 0;
        minor = 0;
        patch = 0;
        build = 0;
        parseParts(consoleVersion);
    }

    private void parseParts(String consoleVersion) throws Exception
    {
        if (consoleVersion == null)
        {
            throw new IllegalArgumentException("Console version cannot be null.");
        }
        // "9.1.2" gives three parts. "." gives none, because split drops trailing empty strings,
        // and so reaches case 0. "" gives one empty part, which fails parseShort.
        String[] parts = consoleVersion.trim().split("\\.");
        try
        {
            switch (parts.length)
            {
                case 0:
                    throw new IllegalArgumentException("Invalid console version: " + consoleVersion);
                case 1:
                    major = Short.parseShort(parts[0]);
                    break;
                case 2:
                    major = Short.parseShort(parts[0]);
                    minor = Short.parseShort(parts[1]);
                    break;
                case 3:
                    major = Short.parseShort(parts[0]);
                    minor = Short.parseShort(parts[1]);
                    patch = Short.parseShort(parts[2]);
                    break;
                // Only build is an int. A major, minor or patch above 32767 throws
                // NumberFormatException.
                case 4:
                    major = Short.parseShort(parts[0]);
                    minor = Short.parseShort(parts[1]);
                    patch = Short.parseShort(parts[2]);
                    build = Integer.parseInt(parts[3]);
                    break;
                default:
                    throw new IllegalArgumentException("Console version has more than 4 parts: " + consoleVersion);
            }
        }
        catch (NumberFormatException e)
        {
            // Number errors, including overflow, are rethrown as a checked Exception with the
            // original as cause. The IllegalArgumentExceptions above pass through unwrapped.
            throw new Exception("Unable to parse console version: " + consoleVersion, e);
        }
    }

    /**
     * Compares major, then minor, then patch, then build, stopping at the first difference. For
     * 9.1.2 against 9.2.0 the majors tie and minor 1 < 2 gives a negative result. A null argument
     * throws NullPointerException.
     */
    @Override
    public int compareTo(ConsoleVersion that)
    {
        int comparison = major.compareTo(that.major);
        if (comparison == 0)
        {
            comparison = minor.compareTo(that.minor);
            if (comparison == 0)
            {
                comparison = patch.compareTo(that.patch);
                if (comparison == 0)
                {
                    comparison = build.compareTo(that.build);
                }
            }
        }
        return comparison;
    }

    @Override
    public boolean equals(Object that)
    {
        if (this == that)
        {
            return true;
        }
        // Requires the exact same class, so a subclass instance is never equal.
        if (that == null || ConsoleVersion.class != that.getClass())
        {
            return false;
        }
        final ConsoleVersion thatVersion = (ConsoleVersion) that;
        return ObjectUtils.equalsNullSafe(major, thatVersion.major) &&
                ObjectUtils.equalsNullSafe(minor, thatVersion.minor) &&
                ObjectUtils.equalsNullSafe(patch, thatVersion.patch) &&
                ObjectUtils.equalsNullSafe(build, thatVersion.build);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four parts equals compares, keeping the two consistent.
        return ObjectUtils.hashAll(major, minor, patch, build);
    }

    /**
     * True when this version equals or exceeds that. For example, 9.2.0 is at least
     * REQUIRED_VERSION.
     */
    public boolean isAtLeast(ConsoleVersion that)
    {
        return compareTo(that) >= 0;
    }

    public boolean isOlderThan(ConsoleVersion that)
    {
        return compareTo(that) < 0;
    }

    public boolean isNotNewerThan(ConsoleVersion that)
    {
        return compareTo(that) <= 0;
    }

    @Override
    public String toString()
    {
        return major + "." + minor + "." + patch + "." + build;
    }
}
