/*
 * Collects attribute-id arrays and index constants used to read styled view attributes. Each int[]
 * lists attribute ids, and each index names a position inside such an array. The upper group is
 * literal numbers. The lower group takes its arrays and indexes from the generated R.styleable
 * class.
 */
package com.lanrilor.core;

public final class StyleableIds {

    /**
     * Final fixes only the reference, so each array is one shared, writable instance; code reading
     * attributes must not write into it, or every later reader sees the change.
     */
    public static final int[] attrIdsA = { 2130968913 };

    public static final int[] attrIdsC = { 2130969387,
        2130969548, 2130969578 };

    public static final int indexB = 0;

    public static final int[] attrIdsG = { 2130968655 };

    public static final int indexD = 0;

    public static final int indexE = 1;

    public static final int indexF = 2;

    /**
     * An index is valid only below the length of the array it is used with. attrIdsI has five
     * entries, giving positions 0 to 4, and attrIdsS has two, giving 0 and 1.
     */
    public static final int[] attrIdsI = { 2130968812,
        2130969550, 2130969590, 2130969591,
        2130969674 };

    public static final int indexH = 0;

    public static final int indexJ = 0;

    public static final int indexK = 1;

    public static final int indexL = 2;

    public static final int indexM = 3;

    public static final int indexN = 4;

    public static final int[] attrIdsO = { 2130968703, 2130968751,
        2130969636 };

    public static final int indexP = 0;

    public static final int indexQ = 1;

    public static final int indexR = 2;

    public static final int[] attrIdsS = { 2130969034, 2130969682 };

    public static final int indexT = 0;

    public static final int indexU = 1;

    /**
     * The attributes the widgets read by name; each is the R value of its styleable. The literal
     * arrays above hold attribute ids (0x7f04....) that no resource table here can keep.
     */
    public static final int[] typefaceAttrs = R.styleable.AWTypeface;
    /**
     * By the Android styleable convention, this is a position in the TypedArray that
     * obtainStyledAttributes returns when given typefaceAttrs, not an attribute id.
     */
    public static final int typefaceAttrIndex = R.styleable.AWTypeface_awTypeface;
    /**
     * Assigning an R array copies only the reference, so inputFieldAttrs and
     * R.styleable.AWInputField are the same object.
     */
    public static final int[] inputFieldAttrs = R.styleable.AWInputField;
    public static final int disableClipboardCopyOutIndex = R.styleable.AWInputField_disableClipboardCopyOut;
    /**
     * The three header indexes have meaning only with headerCategoryView; using them with another
     * array reads unrelated attributes.
     */
    public static final int[] headerCategoryView = R.styleable.SdkHeaderCategoryView;
    public static final int headerCategoryViewTitle = R.styleable.SdkHeaderCategoryView_headerTitle;
    public static final int headerCategoryViewTopShadow = R.styleable.SdkHeaderCategoryView_headerTopShadow;
    public static final int headerCategoryViewBottomShadow = R.styleable.SdkHeaderCategoryView_headerBottomShadow;
    public static final int[] headerImageView = R.styleable.SdkHeaderImageView;
    public static final int headerImageViewMaxWidth = R.styleable.SdkHeaderImageView_imageMaxWidth;
    public static final int headerImageViewMaxHeight = R.styleable.SdkHeaderImageView_imageMaxHeight;
    /**
     * These indexes come from R, so they follow any reordering of the styleable's attributes when
     * resources are regenerated.
     */
    public static final int[] preferenceProgressButton = R.styleable.AWPreferenceProgressButton;
    public static final int preferenceProgressButtonText = R.styleable.AWPreferenceProgressButton_progressButtonText;
    public static final int preferenceProgressButtonProgressColor = R.styleable.AWPreferenceProgressButton_progressButtonProgressColor;
    public static final int preferenceProgressButtonTextColor = R.styleable.AWPreferenceProgressButton_progressButtonTextColor;
    public static final int[] AWWatermarkView = R.styleable.AWWatermarkView;
    public static final int watermarkAlpha = R.styleable.AWWatermarkView_watermarkAlpha;
    public static final int watermarkColor = R.styleable.AWWatermarkView_watermarkColor;
    public static final int watermarkTextSize = R.styleable.AWWatermarkView_watermarkTextSize;
    public static final int watermarkText = R.styleable.AWWatermarkView_watermarkText;
    public static final int watermarkRotation = R.styleable.AWWatermarkView_watermarkRotation;
}
