package vision.ux.kit.res;

import vision.ux.core.res.R;

/**
 * Layout resources that the code reads through this holder; each is the R value of that resource.
 */
public final class LayoutRes {
    /**
     * This layout id is copied from R.layout when the class initializes.
     */
    public static final int containerHeader = R.layout.container_header;

    private LayoutRes() {
    }
}
