/*
 * Builds two decoder lists once, on the first decode, and shuffles each with a Random made from
 * the seed. The cipher char is then used as an index into the shuffled list, and the decoded text
 * is interned.
 */
package dradano;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class CipherRegistry {

    private static ArrayList<StringDecoder> twoArgCiphers;
    private static ArrayList<IndexedDecoder> threeArgCiphers;
    /**
     * Read only while the lists are built, so setSeed must run before the first decode to change
     * the order; the same seed always gives the same order.
     */
    private static int seed = 98;

    /**
     * Setting this back to true makes the next decode rebuild and reshuffle both lists.
     */
    public static boolean needsInit = true;

    /**
     * An index of 4 or more here, or any exception thrown by the decoder, yields an empty string
     * instead of an error.
     */
    private static String decodeThreeRaw(String input, char seed, char offset, char cipher) {
        initCiphers();
        try {
            return threeArgCiphers.get(cipher).decodeIndexed(input, seed, offset);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Six decoders are registered, so a cipher index of 6 or more falls into the catch and returns
     * an empty string.
     */
    private static String decodeTwoRaw(String input, char seed, char cipher) {
        initCiphers();
        try {
            return twoArgCiphers.get(cipher).decode(input, seed);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Values outside 0..128 become 0: 200 and -5 both give 0, while 128 is kept.
     */
    public static void setSeed(int seed) {
        CipherRegistry.seed = seed > 128 || seed < 0 ? 0 : seed;
    }

    public static String decodeThree(String input, char seed, char offset, char cipher) {
        return decodeThreeRaw(input, seed, offset, cipher).intern();
    }

    public static String decodeTwo(String input, char seed, char cipher) {
        return decodeTwoRaw(input, seed, cipher).intern();
    }

    /**
     * Synchronized, so concurrent first decodes build and shuffle the lists only once.
     */
    private static synchronized void initCiphers() {
        if (needsInit) {
            needsInit = false;
            twoArgCiphers = new ArrayList<>(7);
            threeArgCiphers = new ArrayList<>(4);
            twoArgCiphers.add(new SubtractIndexDecoder());
            twoArgCiphers.add(new DoubleOffsetDecoder());
            twoArgCiphers.add(new TripleKeyDecoder());
            twoArgCiphers.add(new IndexedOffsetDecoder());
            twoArgCiphers.add(new AddIndexDecoder());
            twoArgCiphers.add(new TripleOffsetDecoder());
            threeArgCiphers.add(new OffsetTwoKeyDecoder());
            threeArgCiphers.add(new IndexedSubtractDecoder());
            threeArgCiphers.add(new SubtractTwoKeyDecoder());
            threeArgCiphers.add(new IndexedAddDecoder());
            Collections.shuffle(twoArgCiphers, new Random(seed));
            Collections.shuffle(threeArgCiphers, new Random(seed));
        }
    }


}
