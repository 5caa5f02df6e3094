package vision.ux.ui.res;

import vision.ux.core.res.R;

/**
 * Dimension resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ComplianceHelper {
    public static final int HEADER_HEIGHT = R.dimen.header_height;
    public static final int INDENT_WIDTH = R.dimen.indent_width;
    public static final int SHADOW_HEIGHT = R.dimen.shadow_height;

    private ComplianceHelper() {
    }
}
