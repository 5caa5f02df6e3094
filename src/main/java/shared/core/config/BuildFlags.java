package shared.core.config;

/**
 * Flags fixed when the SDK is built.
 */
public final class BuildFlags {

    private BuildFlags() {
    }

    /**
     * A release build checks the primary key pins; the backup pins are for a key rollover.
     */
    public static boolean usePrimaryPins() {
        return true;
    }
}
