package dradano;

/**
 * Decodes a string by subtracting the lower key, the index and the upper key
 * from each character
 */
public class SubtractTwoKeyDecoder extends IndexedDecoder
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
            codePoint -= lowerKey+index;
            codePoint -= upperKey;
            codePoint = codePlane.toCodePoint(codePoint);
            buffer[index] = codePoint;
            index++;
        }

        return new String(buffer, 0, index);
    }

}
