/*
 * Attribute arrays paired with index constants: each STYLEABLE_*_ATTRS array lists ids, and the
 * matching STYLEABLE_* ints give positions within that array, so several constants share the value
 * 0. The lower fields instead copy the platform-generated R.styleable values.
 */
package app.resources;

public final class StyleableRes
{
    /**
     * Only index 0 is named although STYLEABLE_CARD_ATTRS has two entries.
     */
    public final static int STYLEABLE_CARD_MODE = 0;

    /**
     * Indices 0 to 6 cover all seven entries of STYLEABLE_TILE_ATTRS in order.
     */
    public final static int STYLEABLE_TILE_ICON = 0;
    public final static int STYLEABLE_TILE_SIZE_SMALL = 1;
    public final static int STYLEABLE_TILE_SIZE_MEDIUM = 2;
    public final static int STYLEABLE_TILE_SIZE_LARGE = 3;
    public final static int STYLEABLE_TILE_SIZE_XL = 4;
    public final static int STYLEABLE_TILE_SIZE_XXL = 5;
    public final static int STYLEABLE_TILE_SIZE_XXXL = 6;

    /**
     * Timer index 0 is its array's only entry; video indices 0 and 1 cover both of its entries.
     */
    public final static int STYLEABLE_TIMER_MODE  = 0;
    public final static int STYLEABLE_VIDEO_MODE  = 0;
    public final static int STYLEABLE_VIDEO_SCALE = 1;

    /**
     * Indices 0 to 4 match the five entries of STYLEABLE_BUTTON_ATTRS.
     */
    public final static int STYLEABLE_BUTTON_MODE    = 0;
    public final static int STYLEABLE_BUTTON_STATE_A = 1;
    public final static int STYLEABLE_BUTTON_STATE_B = 2;
    public final static int STYLEABLE_BUTTON_STATE_C = 3;
    public final static int STYLEABLE_BUTTON_STATE_D = 4;

    /**
     * Indices 0 to 2 match the three entries of STYLEABLE_STICKY_ATTRS.
     */
    public final static int STYLEABLE_STICKY_MODE  = 0;
    public final static int STYLEABLE_STICKY_STYLE = 1;
    public final static int STYLEABLE_STICKY_ALIGN = 2;

    /**
     * Entries are in ascending order; inserting one shifts the positions that the index constants
     * above refer to.
     */
    public static final int[] STYLEABLE_CARD_ATTRS  = {
            2130968635,
            2130969467
    };
    public final static int[] STYLEABLE_TILE_ATTRS = {
            2130968677,
            2130968678,
            2130968679,
            2130969383,
            2130969384,
            2130969421,
            2130969422,
    };

    public final static int[] STYLEABLE_TIMER_ATTRS = {
            2130969617
    };

    public final static int[] STYLEABLE_VIDEO_ATTRS = {
            2130968617,
            2130968732
    };

    public final static int[] STYLEABLE_BUTTON_ATTRS = {
            2130968591,
            2130968614,
            2130969031,
            2130969065,
            2130969495
    };

    public final static int[] STYLEABLE_STICKY_ATTRS = {
            2130969443,
            2130969449,
            2130969454,
    };

    /**
     * The attributes the kit components read by name; each is the R value of its styleable.
     */
    public static final int[] banner = R.styleable.Banner;
    public static final int bannerType = R.styleable.Banner_bannerType;
    public static final int bannerMessage = R.styleable.Banner_bannerMessage;
    public static final int bannerIcon = R.styleable.Banner_bannerIcon;
    public static final int bannerPrimaryActionColor = R.styleable.Banner_bannerPrimaryActionColor;
    public static final int bannerSecondaryActionColor = R.styleable.Banner_bannerSecondaryActionColor;
    public static final int bannerPrimaryActionText = R.styleable.Banner_bannerPrimaryActionText;
    public static final int bannerSecondaryActionText = R.styleable.Banner_bannerSecondaryActionText;
    /**
     * Whole attribute array; the buttonHeight and buttonActivationMessage ints after it are
     * positions within it, as with banner and splash.
     */
    public static final int[] button = R.styleable.KitButton;
    public static final int buttonHeight = R.styleable.KitButton_buttonHeight;
    public static final int buttonActivationMessage = R.styleable.KitButton_buttonActivationMessage;
    public static final int[] splash = R.styleable.Splash;
    public static final int splashProgressColor = R.styleable.Splash_splashProgressColor;
}
