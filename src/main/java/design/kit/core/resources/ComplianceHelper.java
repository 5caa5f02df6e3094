package design.kit.core.resources;

import design.system.library.resources.R;

/**
 * Dimension resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ComplianceHelper {
    public static final int buttonHeightDefault = R.dimen.buttonHeightDefault;
    public static final int buttonHeightLarge = R.dimen.buttonHeightLarge;
    public static final int buttonHeightSmall = R.dimen.buttonHeightSmall;

    private ComplianceHelper() {
    }
}
