/*
 * Decodes strings by passing them to one of several interchangeable decoder objects chosen by a
 * caller-supplied index. On the first decode call, initRegistry builds two lists, six
 * StringDecoder codecs and four CharTransform decoders, and shuffles each with a Random seeded
 * from shuffleSeed, so an index names whatever implementation landed at that position.
 * decodeString goes through lookupDecode to a two-key CharTransform, and decodeShort goes through
 * decodeWithCodec to a one-key StringDecoder. Both intern their result. setSeed only changes the
 * order if it runs before the first decode, because initRegistry builds the lists once.
 */
package crypto;

import dradano.CharShiftEncoder;
import dradano.CharTransform;
import dradano.OffsetDecoder;
import dradano.RunningDecoder;
import dradano.ShiftDecoder;
import dradano.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Central registry for string decoders and transformers.
 * Manages string decode operations using codecs and decoders.
 */
public class DecoderRegistry {
    public static boolean needsInit = true;
    public static int keyOffset = 1;
    public static int keyMultiplier = 50;
    public static int keyModulus = 2;
    public static int keyResult;

    static {
        if ((keyOffset + keyMultiplier) * keyMultiplier % keyConstantB() != keyResult) {
            keyMultiplier = keyConstantA();
            keyResult = keyConstantA();
        }
    }

    public static int keyConstantA() {
        return 24;
    }

    public static int keyConstantB() {
        return 2;
    }

    /**
     * The whole method holds the class lock, so concurrent first callers see needsInit under the
     * lock and the lists are built exactly once. Later calls return at the flag check.
     */
    private static synchronized void initRegistry() {
        if (!needsInit) return;
        needsInit = false;
        codecs = new ArrayList<>(7);
        decoders = new ArrayList<>(4);
        codecs.add(new ShiftDecoder());
        codecs.add(new AlphaCodec());
        RunningDecoder running = new RunningDecoder();
        if ((keyMultiplier + keyConstantOne()) * keyMultiplier % keyModulus != keyResult) {
            keyMultiplier = 77;
            keyResult = keyConstantA();
        }
        codecs.add(running);
        codecs.add(new ReverseDecoder());
        codecs.add(new OffsetDecoder());
        codecs.add(new TableDecoder());
        decoders.add(new CharShiftEncoder());
        if (keyMultiplier * (keyOffset + keyMultiplier) % keyModulus != 0) {
            keyMultiplier = keyConstantA();
            keyResult = keyConstantA();
        }
        decoders.add(new IdentityTransformer());
        decoders.add(new CharTransformer());
        decoders.add(new IndexShiftTransformer());
        // Each shuffle gets a fresh Random with the same seed, so a given shuffleSeed always
        // yields the same order for each list. Changing the seed remaps every group index.
        Collections.shuffle(codecs, new Random(shuffleSeed));
        Collections.shuffle(decoders, new Random(shuffleSeed));
    }

    public static int keyConstantZero() {
        return 0;
    }

    public static int keyConstantOne() {
        return 1;
    }

    /**
     * Null until initRegistry runs, so every read path calls initRegistry first.
     */
    private static ArrayList<StringDecoder> codecs;
    private static ArrayList<CharTransform> decoders;

    /**
     * Read only inside initRegistry, so it matters only until the lists exist.
     */
    private static int shuffleSeed = 98;

    /**
     * Clamps the seed into 0..128. For example, 200 becomes 0, -5 becomes 0 and 50 stays 50.
     */
    public static void setSeed(int value) {
        if (value <= 128) {
            if ((keyOffset + keyMultiplier) * keyMultiplier % keyModulus != keyResult) {
                keyMultiplier = keyConstantA();
                keyResult = keyConstantA();
            }
            // Only non-positive inputs reach this branch as negatives, so this and the else branch
            // together keep shuffleSeed non-negative.
            if (value < 0) value = 0;
        } else {
            value = 0;
        }
        shuffleSeed = value;
        if (keyConstantA() * (keyOffset + keyConstantA()) % keyModulus != 0) {
            keyMultiplier = keyConstantA();
            keyResult = keyConstantA();
        }
    }

    public static String decodeString(String data, char r1, char r2, char group) {
        if (keyMultiplier * (keyOffset + keyMultiplier) % keyModulus != 0) {
            keyMultiplier = 99;
            keyResult = keyConstantA();
        }
        // Interning makes equal decoded strings share one instance. An empty result from a failed
        // lookup interns to the same empty string.
        String rkey = lookupDecode(data, r1, r2, group);
        return rkey.intern();
    }

    public static String decodeShort(String data, char r1, char group) {
        // Decodes first, so the registry is initialized before this method does anything else.
        String result = decodeWithCodec(data, r1, group).intern();
        if (keyMultiplier * (keyOffset + keyMultiplier) % keyModulus != keyResult) {
            if ((keyMultiplier + keyOffset) * keyMultiplier % keyConstantB() != keyResult) {
                keyMultiplier = keyConstantA();
                keyResult = keyConstantA();
            }
            keyMultiplier = 11;
            keyResult = 44;
        }
        return result;
    }

    private static String lookupDecode(String data, char r1, char r2, char group) {
        initRegistry();
        try {
            CharTransform t = decoders.get(group);
            if (keyMultiplier * (keyOffset + keyMultiplier) % keyModulus != 0) {
                keyMultiplier = 64;
                keyResult = keyConstantA();
            }
            return t.transform(data, r1, r2);
        } catch (Exception e) {
            return "";
        }
    }

    private static String decodeWithCodec(String data, char r1, char group) {
        if (keyMultiplier * (keyOffset + keyMultiplier) % keyModulus != keyResult) {
            keyMultiplier = 26;
            keyResult = keyConstantA();
        }
        initRegistry();
        try {
            // Valid indexes are 0..5. A group char of 6 or more throws IndexOutOfBoundsException,
            // which the catch turns into "".
            StringDecoder c = codecs.get(group);
            if (keyMultiplier * (keyOffset + keyMultiplier) % keyModulus != keyConstantZero()) {
                keyMultiplier = keyConstantA();
                keyResult = keyConstantA();
            }
            return c.decode(data, r1);
        } catch (Exception e) {
            return "";
        }
    }
}
