/*
 * Implements a CodePlane for the character 0 plus 0x80 to 0x7FF. toLocal keeps 0 as 0 and maps any
 * other character c to c - 127, so 0x80 becomes 1. toCodePoint wraps any integer modulo 1921 and
 * adds 127 back, except that local 0 returns the character 0.
 */
package dradano;

/******************************************************************************
 * Maps 0 and the characters from 0x80 to 0x7FF to and from local indexes.
 *****************************************************************************/
public final class WideCodeMapper extends CodePlane
{
    private final static int UPPER_LIMIT = 0x800;
    private final static int LOWER_LIMIT = 127;

    /**
     * The 1920 characters from 0x80 to 0x7FF plus the zero character give local slots 0 to 1920.
     */
    private final static int MODULUS = 1921;

    @Override
    public int planeSize()
    {
        return MODULUS;
    }

    @Override
    public int toCodePoint(final int c)
    {
        int index = c%MODULUS;
        // Any multiple of 1921 maps to character 0 rather than 127, because 0 occupies local slot
        // 0.
        if(index == 0)
        {
            return 0;
        }
        // wraps negative remainders into range
        if(index < 0)
        {
            index = index+MODULUS;
        }
        index = index+LOWER_LIMIT;
        return index;
    }

    @Override
    public int toLocal(final int supplementaryChar)
    {
        if(supplementaryChar == 0)
        {
           return 0;
        }
        else
        {
           int index = supplementaryChar - LOWER_LIMIT;
           return index;
        }
    }

    @Override
    public boolean contains(final int charToTest)
    {
        // True for 0 and for 128 to 2047; 1 to 127 are excluded.
        return (charToTest >= 0 && (charToTest <= 0 || charToTest > LOWER_LIMIT)
            && charToTest < UPPER_LIMIT);
    }

}
