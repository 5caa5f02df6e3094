/*
 * Decodes a string one UTF-16 unit at a time. Each unit is converted to a local index in its
 * CodePlane, shifted up by twice the key plus its position, and wrapped back by that same plane,
 * so each input unit yields one output code point.
 */
package dradano;

/**
 * Decodes a string by adding twice the key plus the index to each character
 */
public class AddIndexDecoder extends StringDecoder
{

    @Override
    public String decode(final String codedStr, final char key)
    {
        final int[] copyToArray = new int[codedStr.length()];

        int index = 0;
        final CharReader reader = new CharReader(codedStr);
        while(reader.hasNext())
        {
            int codePoint = reader.readChar();
            final CodePlane hasCodePoint = CodePlane.planeOf(codePoint);

            codePoint = hasCodePoint.toLocal(codePoint);
            // The sum is int arithmetic, so a large key or index cannot overflow a char here, and
            // toCodePoint wraps the result.
            codePoint +=  (key + key)+ index;
            codePoint = hasCodePoint.toCodePoint(codePoint);

            copyToArray[index++] = codePoint;
        }

        final String str = new String(copyToArray, 0, index);
        return str;
    }

}
