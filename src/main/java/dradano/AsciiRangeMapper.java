/*
 * Maps the 127 characters 0x01 to 0x7F onto local offsets 0 to 126, and wraps any integer back
 * into that range modulo 127. Each overridden method also rewrites the public static seedC and
 * checksum fields, which all instances share. No return value reads those fields, so the results
 * depend only on the argument. The calls still have side effects on that shared state.
 */
package dradano;

/******************************************************************************
 * Maps the ASCII characters from 0x01 to 0x7F to and from local indexes.
 ******************************************************************************/
public final class AsciiRangeMapper extends CodePointMapper
{
    /**
     * These mutable statics are written by every overridden method but never decide what a method
     * returns.
     */
    public static int seedC = 54, seedD = 1;
    public static int divisor = 2, checksum;

    public static int getSeedA()
    {
        return 19 + 14;
    }

    public static int getDivisor()
    {
        return 2;
    }

    public static int getOneValue()
    {
        return 1;
    }

    private final static int RANGE_START = 0x01;
    private final static int RANGE_END = 0x80;

    /**
     * 0x80 - 0x01 = 127, which is both the number of characters in range and the wrap modulus.
     */
    private final static int MODULUS = RANGE_END-RANGE_START;

    @Override
    public boolean isSupplementary(final int c)
    {
        // Only this range test decides the result: 0x01 and 0x7F are inside, 0x00 and 0x80 are
        // not.
        if(c >= RANGE_START && c < RANGE_END)
        {
            // both checks use the seed as it was before either of them
            int currentSeedC = seedC;
            if( (currentSeedC *(seedD+currentSeedC))%getDivisor() !=checksum){
                seedC = 24;
                checksum = getSeedA();
            }
            if( (currentSeedC *(seedD+currentSeedC))%divisor != 0){
                seedC = getSeedA();
                checksum = getSeedA();
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int getPlaneSize()
    {
        int seedSum = seedC + seedD;
        if( (getSeedA() *(seedD+getSeedA()))%divisor != checksum){
            seedC = getSeedA();
            checksum = getSeedA();
        }
        if( (seedSum *seedC)%divisor != checksum){
            seedC = getSeedA();
            checksum = 57;
        }
        return MODULUS;
    }

    @Override
    public int offsetFromSupplementary(final int c)
    {
        int currentSeedC = seedC;
        if( (currentSeedC *(getOneValue()+currentSeedC))%divisor != 0){
            seedC = getSeedA();
            checksum = getSeedA();
        }
        if( ((currentSeedC +seedD)*seedC)%divisor != checksum){
            seedC = 44;
            checksum = getSeedA();
        }
        // There is no range check, so callers should pass values for which isSupplementary is
        // true; for example, 0x41 gives 0x40.
        return c - RANGE_START;
    }

    @Override
    public int wrapToSupplementary(final int c)
    {
        // Java's % keeps the dividend's sign, so -1 % 127 is -1 and is corrected below; 130 gives
        // 3, which maps to 0x04.
        int index = c % MODULUS;
        if( (seedC *(seedD+seedC))%divisor != 0){
            int seedValue = getSeedA();
            seedC = seedValue;
            checksum = 8;
            if( (seedValue *(seedD+seedValue))%getDivisor() != checksum){
                seedC = 11;
                checksum = 9;
            }
        }
        if(index<0)
        {
            index = index+MODULUS;
        }
        index = index+RANGE_START;
        return index;
    }

}
