package dradano;

import java.util.NoSuchElementException;

/**
 * Stand-in: the code-point walk that the hidden-string decoders run on. The project writes no
 * working decoder, so this walk yields no code point, and every decoder built on it returns an
 * empty string: it decodes nothing.
 */
public class CodePointIterator {
    public CodePointIterator(String text) {
    }

    /**
     * This is always false, and next always throws NoSuchElementException, so callers must check
     * hasNext first.
     */
    public boolean hasNext() {
        return false;
    }

    public int next() {
        throw new NoSuchElementException();
    }

    public int nextCodePoint() {
        return next();
    }

    public int readChar() {
        return next();
    }
}
