package design.kit.core.resources;

import design.system.library.resources.R;

/**
 * Colour resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ColorRes {
    /**
     * Each field copies its R.color id when the class initializes, so readers get the same ints as
     * R.
     */
    public static final int bannerAction = R.color.bannerAction;
    public static final int bottomNavigationIcon = R.color.bottomNavigationIcon;
    public static final int bottomNavigationSelected = R.color.bottomNavigationSelected;
    public static final int bottomNavigationText = R.color.bottomNavigationText;
    public static final int buttonBackground = R.color.buttonBackground;
    public static final int buttonText = R.color.buttonText;
    public static final int splashProgress = R.color.splashProgress;

    private ColorRes() {
    }
}
