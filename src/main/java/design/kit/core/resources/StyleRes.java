package design.kit.core.resources;

import design.system.library.resources.R;

/**
 * Styles and themes that the code reads through this holder; each is the R value of that resource.
 */
public final class StyleRes {
    /**
     * These style ids are copied from R.style when the class initializes.
     */
    public static final int buttonTheme = R.style.buttonTheme;
    public static final int splashTheme = R.style.splashTheme;

    private StyleRes() {
    }
}
