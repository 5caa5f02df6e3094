package vision.ux.ui.res;

import vision.ux.core.res.R;

/**
 * Layout resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ComplianceWorkScheduler {
    /**
     * This layout id is copied from R.layout when the class initializes.
     */
    public static final int SECTION_LAYOUT = R.layout.section_layout;

    private ComplianceWorkScheduler() {
    }
}
