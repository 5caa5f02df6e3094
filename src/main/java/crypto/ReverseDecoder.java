package crypto;

import dradano.StringDecoder;

/**
 * Stand-in for a hidden-string codec of DecoderRegistry, which the project does not write (no
 * working decoder): it decodes nothing and returns its input unchanged.
 */
public class ReverseDecoder extends StringDecoder {
    /**
     * For any key, codedStr comes back as passed, null included.
     */
    @Override
    public String decode(String codedStr, char key) {
        return codedStr;
    }
}
