package platform.common.build;

/**
 * Flags fixed when the SDK is built.
 */
public final class BuildFlags {

    private BuildFlags() {
    }

    /**
     * A release build talks to the production services.
     */
    public static boolean isDevelopment() {
        // Always false, so every development-only branch is skipped.
        return false;
    }
}
