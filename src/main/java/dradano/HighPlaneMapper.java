package dradano;

/**
 * Stand-in: a code-point mapping of the hidden-string decoders, which the project does not write
 * (no working decoder). It maps nothing: each code point stays as it is.
 */
public final class HighPlaneMapper extends CodePointMapper {
    @Override
    public int offsetFromSupplementary(int cp) {
        return cp;
    }

    @Override
    public boolean isSupplementary(int cp) {
        return false;
    }

    @Override
    public int getPlaneSize() {
        // The plane size is 0, so a caller must not divide by it or take a remainder with it.
        return 0;
    }

    @Override
    public int wrapToSupplementary(int temp) {
        return temp;
    }
}
