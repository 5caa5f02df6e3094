package dradano;

/**
 * Decodes a string by subtracting the lower key and the index from each
 * character and adding the upper key
 */
public class OffsetTwoKeyDecoder extends IndexedDecoder
{

    @Override
    public String decodeIndexed(final String codedStr, final char lowerKey,
        final char upperKey)
    {
        final CharReader reader = new CharReader(codedStr);
        final int[] buffer = new int[codedStr.length()];

        int index = 0;
        while(reader.hasNext())
        {
            int codePoint = reader.readChar();
            final CodePlane codePlane = CodePlane.planeOf(codePoint);
            codePoint = codePlane.toLocal(codePoint);
            codePoint -= (lowerKey + index);
            codePoint += upperKey;
            codePoint = codePlane.toCodePoint(codePoint);
            buffer[index] = codePoint;
            index++;
        }

        return new String(buffer, 0, index);
    }

}
