package vision.ux.ui.res;

import vision.ux.core.res.R;

/**
 * Colour resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ColorRes {
    /**
     * This colour id is copied from R.color when the class initializes.
     */
    public static final int SECTION_BACKGROUND = R.color.section_background;

    private ColorRes() {
    }
}
