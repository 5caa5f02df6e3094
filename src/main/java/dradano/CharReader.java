/*
 * Walks a string one char at a time and returns each UTF-16 unit as an int from 0 to 0xFFFF,
 * leaving surrogate pairs uncombined. Call hasNext before each readChar, because charAt throws
 * past the end.
 */
package dradano;

/**
 * Reads a string one UTF-16 unit at a time.
 */
public final class CharReader
{
    public static final int HIGH_SURROGATE_START = 0xD800;
    public static final int LOW_SURROGATE_START = 0xDC00;
    /**
     * 0xDC00 + 0x400 = 0xE000, one past the last low surrogate.
     */
    public static final int CHAR_LIMIT = LOW_SURROGATE_START+0x400;
    public static final int LOW_SURROGATE_BASE = 0xDC00;

    private final String text;
    private final int length;

    private int position;

    public CharReader(final String text)
    {
        this.text = text;
        this.length = text.length();
    }

    public int readChar()
    {
        final char currentChar = text.charAt(position);
        position++;

        return (int)((currentChar)&0xFFFF);
    }

    public boolean hasNext()
    {
        return (position < length);
    }

}
