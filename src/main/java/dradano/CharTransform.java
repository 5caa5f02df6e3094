package dradano;

/**
 * Base class for classes that transform a string based on a key.
 */
public abstract class CharTransform {
    public abstract String transform(String text, char key, char offset);
}
