package vision.ux.kit.res;

import vision.ux.core.res.R;

/**
 * Dimension resources that the code reads through this holder; each is the R value of that resource.
 */
public final class DimenRes {
    /**
     * These dimension ids are copied from R.dimen when the class initializes.
     */
    public static final int snackbar_base_padding = R.dimen.snackbar_base_padding;
    public static final int snackbar_offset_padding = R.dimen.snackbar_offset_padding;
    public static final int snackbar_padding_step = R.dimen.snackbar_padding_step;

    private DimenRes() {
    }
}
