package design.kit.core.resources;

import design.system.library.resources.R;

/**
 * Layout resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ComplianceWorkScheduler {
    /**
     * These layout ids are copied from R.layout when the class initializes.
     */
    public static final int banner = R.layout.banner;
    public static final int splash = R.layout.splash;

    private ComplianceWorkScheduler() {
    }
}
