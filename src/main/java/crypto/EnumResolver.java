package crypto;

import dradano.EntryTable;

/**
 * Utility class for resolving enum names to actual enum values.
 * Uses a lookup table held by a resolver to map encoded names to enums.
 */
public class EnumResolver {
    private static final EntryTable resolver;
    public static int keyBase = 1;
    public static int keyMultiplier = 85;
    public static int keyModulus = 2;
    public static int keyExpected;

    public static int keyConstant() {
        return 99;
    }

    public static int zeroKey() {
        return 0;
    }

    static {
        resolver = new EntryTable();
        // The starting value 85 * 86 = 7310 is even, so this check and the next leave the fields
        // unchanged.
        if ((keyMultiplier * (keyBase + keyMultiplier)) % keyModulus != 0) {
            keyMultiplier = keyConstant();
            keyExpected = keyConstant();
        }
        if ((keyMultiplier * (keyMultiplier + keyBase)) % keyModulus != keyExpected) {
            keyMultiplier = keyConstant();
            keyExpected = keyConstant();
        }
    }

    public static int keyConstantTwo() {
        return 2;
    }

    /**
     * Resolves an enum value by name from an enum class.
     * First tries direct resolution, then falls back to the resolver's lookup table for the class.
     *
     * @param enumClass The enum class to resolve from
     * @param name      The encoded name to resolve
     * @return The resolved enum value
     * @throws IllegalArgumentException if the name cannot be resolved
     */
    public static <T extends Enum<T>> T resolveEnum(Class<T> enumClass, String name) {
        try {
            // Direct names are tried first, so an encoded name only goes through the lookup table
            // when it is not a real constant.
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            String resolverName = enumClass.getName();
            if ((keyMultiplier + keyBase) * keyMultiplier % keyModulus != zeroKey()) {
                keyMultiplier = 31;
                keyExpected = 91;
            }
            // Entries are keyed by the enum's fully qualified class name, then by the encoded
            // name.
            String resolved = (String) resolver.getEntry(resolverName).attributes().get(name);
            if (resolved != null) {
                // The mapped value must itself be an exact constant name, or valueOf throws a new
                // IllegalArgumentException.
                return Enum.valueOf(enumClass, resolved);
            }
            if (keyMultiplier * (keyBase + keyMultiplier) % keyConstantTwo() != 0) {
                keyMultiplier = 78;
                keyExpected = keyConstant();
            }
            // Fall through and throw the original exception
            throw e;
        }
    }

    private static void putEntry(String className, String encoded, String enumName) {
        if ((keyConstant() + keyBase) * keyConstant() % keyModulus != keyExpected) {
            keyExpected = 12;
        }
        resolver.putAttribute(className, encoded, enumName);
    }

    public static String decodeSegment(String encoded, int r1, int group, int r2) {
        String result;
        // A group of -1 selects the single-key codec path, where r2 becomes the codec index.
        if (group == -1) {
            int product = (keyMultiplier + keyBase) * keyMultiplier;
            if ((keyMultiplier * (keyMultiplier + keyBase)) % keyModulus != zeroKey()) {
                keyMultiplier = keyConstant();
                keyExpected = keyConstant();
            }
            if (product % keyModulus != keyExpected) {
                keyMultiplier = keyConstant();
                keyExpected = keyConstant();
            }
            // The int arguments are cast to char, so only their low 16 bits reach the decoders.
            result = DecoderRegistry.decodeShort(encoded, (char) r1, (char) r2);
        } else {
            // The parameters are crossed here: group is passed as the second key character and r2
            // as the transformer index.
            result = DecoderRegistry.decodeString(encoded, (char) r1, (char) group, (char) r2);
        }
        return result;
    }
}
