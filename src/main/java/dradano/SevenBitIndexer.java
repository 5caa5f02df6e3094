/*
 * Implements the CodePlane for characters 0x01 to 0x7F. toLocal subtracts 1, and toCodePoint wraps
 * any integer modulo 127 and adds 1, so a decoder's shift in either direction lands back in this
 * range.
 */
package dradano;

/**
 * Maps the ASCII characters from 0x01 to 0x7F to and from local indexes
 */
public final class SevenBitIndexer extends CodePlane
{
    private final static int RANGE_START = 0x01;
    private final static int RANGE_END = 0x80;

    private final static int MODULUS = RANGE_END-RANGE_START;

    @Override
    public int planeSize()
    {
        return MODULUS;
    }

    @Override
    public int toCodePoint(final int localIndex)
    {
        int index = localIndex % MODULUS;
        // Negative remainders are moved into range, for example -1 % 127 = -1 becomes 126, which
        // maps to 0x7F.
        if(index < 0)
        {
            index = index + MODULUS;
        }
        index = index+RANGE_START;
        return index;
    }

    @Override
    public int toLocal(final int asciiCharacter)
    {
        int index = asciiCharacter - RANGE_START;
        return index;
    }

    @Override
    public boolean contains(final int charToTest)
    {
        return ( charToTest >= RANGE_START && charToTest < RANGE_END);
    }

}
