/*
 * Base for the decoders in CipherRegistry's three-argument list, which take a key and a second
 * char.
 */
package dradano;

public abstract class IndexedDecoder {
    public abstract String decodeIndexed(String input, char key, char extra);
}
