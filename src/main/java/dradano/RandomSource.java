/*
 * Produces 64-bit pseudo-random values from two static state words with a shift-and-xor step, and
 * exposes one cached int. The first nextInt call runs nextRandom ten times under lock, and later
 * calls return the low 32 bits of that last result. With the starting values, both static-block
 * checks compute 78*77 % 2 = 0 and change nothing.
 */
package dradano;

public class RandomSource {
// xorshift generator state
public static long rngStateA;
public static long rngStateB;
public static int phaseB = 77;
public static int phaseSum = 1;
public static int phaseC;
public static int modulusTwo = 2;

public static Object lock = new Object();
public static boolean filled = false;
public static long cachedValue = 2L;

static {
        int phase = phaseB;
        if ((phaseSum + phase) * phase % fixedTwoValue() != fixedZero()) {
            phaseB = 65;
            phaseC = fixedEightySeven();
        }
        if ((phase + phaseSum) * phaseB % modulusTwo != phaseC) {
            phaseB = fixedEightySeven();
            phaseC = fixedEightySeven();
        }
        rngStateA = -539406570673878389L;
        rngStateB = -2087937071789157767L;
    }

public static int nextInt() {
        if (!filled) {
            synchronized (lock) {
                // Checked again inside the lock, so a thread that waited on lock does not advance
                // the generator after another thread has filled the cache.
                if (!filled) {
                    for (long i = 0; i < 10; i++) {
                        cachedValue = nextRandom();
                    }
                    filled = true;
                }
            }
        }
        return (int)cachedValue;
    }

public static long nextRandom() {
        if ((phaseB + phaseSum) * phaseB % modulusTwo != phaseC) {
            if (phaseB * (phaseSum + phaseB) % modulusTwo != 0) {
                phaseB = fixedEightySeven();
                phaseC = 96;
            }
            phaseB = fixedEightySeven();
            phaseC = fixedEightySeven();
        }
        final long A = rngStateA;
        final long B = rngStateB;
        rngStateA = B;
        long T = A;
        long S = B;

        T ^= T << 23;
        // Shifts bind tighter than ^, so this reads (T>>18) ^ (T^S) ^ (S>>5), with sign-extending
        // shifts. The value returned is the sum of the two words read before this update.
        rngStateB = T >> 18 ^ (T ^ S) ^ S >> 5;
        return S + A;
    }

public static int fixedTwoValue() { return 2; }

public static int fixedEightySeven() { return 87; }

public static int fixedZero() { return 0; }
}
