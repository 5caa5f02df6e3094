package app.resources;

/**
 * Layout resources that the code reads through this holder; each is the R value of that resource.
 */
public final class LayoutRes {
    /**
     * Each value equals an R id that BindingImpls.create switches on. Passing one there picks that
     * layout's binding, and for LAYOUT_VIDEO that is the view-only video binding.
     */
    public static final int LAYOUT_LONG_CARD = R.layout.long_card;
    public static final int LAYOUT_PROGRESS_BUTTON = R.layout.progress_button;
    public static final int LAYOUT_SHORT_CARD = R.layout.short_card;
    public static final int LAYOUT_TILE = R.layout.tile;
    public static final int LAYOUT_TIMER = R.layout.timer;
    public static final int LAYOUT_VIDEO = R.layout.video;

    private LayoutRes() {
    }
}
