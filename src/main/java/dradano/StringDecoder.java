package dradano;

public abstract class StringDecoder
{
    /**
     * Decodes a coded string with a supplied key
     *
     * @param codedStr
     *            The coded string to be decoded.
     * @param key
     *            The key used to decode <code>codedStr</code>
     *
     * @return The decoded string
     */
    public abstract String decode(String codedStr, char key);

}
