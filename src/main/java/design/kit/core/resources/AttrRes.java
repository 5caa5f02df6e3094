package design.kit.core.resources;

import design.system.library.resources.R;

/**
 * Theme attributes that the code reads through this holder; each is the R value of that resource.
 */
public final class AttrRes {
    /**
     * These values are copied from R when this class initializes.
     */
    public static final int selectedTintColor = R.attr.selectedTintColor;
    public static final int singleTone = R.attr.singleTone;

    private AttrRes() {
    }
}
