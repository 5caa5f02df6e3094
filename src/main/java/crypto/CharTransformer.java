package crypto;

import dradano.CharTransform;

/**
 * Stand-in for a hidden-string transformer of DecoderRegistry, which the project does not write
 * (no working decoder): it decodes nothing and returns its input unchanged.
 */
public class CharTransformer extends CharTransform {
    /**
     * key and offset do not affect the result. text comes back as passed.
     */
    @Override
    public String transform(String text, char key, char offset) {
        return text;
    }
}
