/*
 * An ImageView that keeps its maximum width and height in its own fields and enforces them while
 * measuring. The defaults come from dimension resources, and XML attributes can override them.
 * setMaxWidth and setMaxHeight update both the fields and ImageView's own limits. onMeasure
 * tightens the parent's measure specs with the stored values before delegating.
 */
package com.lanrilor.login.ui.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrilor.core.Dimens;
import com.lanrilor.core.StyleableIds;

public class SdkHeaderImageView extends ImageView {

    private int maxWidthLimit;
    private int maxHeightLimit;

    public SdkHeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public SdkHeaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        maxWidthLimit = (int) getResources().getDimension(Dimens.headerImageMaxWidth);
        maxHeightLimit = (int) getResources().getDimension(Dimens.headerImageMaxHeight);

        // With null attrs the resource defaults are only stored in the fields; they still cap the
        // size in onMeasure but are not passed to ImageView.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.headerImageView, 0, 0);

            // Each attribute falls back to the resource default, and going through setMaxWidth and
            // setMaxHeight keeps each field equal to ImageView's limit.
            setMaxWidth(typedArray.getDimensionPixelSize(StyleableIds.headerImageViewMaxWidth, maxWidthLimit));
            setMaxHeight(typedArray.getDimensionPixelSize(StyleableIds.headerImageViewMaxHeight, maxHeightLimit));

            typedArray.recycle();
        }
    }

    @Override
    public int getMaxHeight() {
        return maxHeightLimit;
    }

    @Override
    public int getMaxWidth() {
        return maxWidthLimit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // EXACTLY specs are left untouched, so a fixed size from the parent wins over the limit.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            int widthSize =  MeasureSpec.getSize(widthMeasureSpec);
            int maxWidth = getMaxWidth();

            // Integer.MAX_VALUE means no limit. With a 200px limit, AT_MOST 500 becomes AT_MOST
            // 200, AT_MOST 150 stays as is, and UNSPECIFIED becomes AT_MOST 200.
            if (maxWidth != Integer.MAX_VALUE && (maxWidth < widthSize || widthMode == MeasureSpec.UNSPECIFIED)) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            int heightSize =  MeasureSpec.getSize(heightMeasureSpec);
            int maxHeight = getMaxHeight();

            // Same rule as for width, applied to the height limit; EXACTLY heights pass through
            // unchanged.
            if (maxHeight != Integer.MAX_VALUE && (maxHeight < heightSize || heightMode == MeasureSpec.UNSPECIFIED)) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        maxHeightLimit = maxHeight;
        super.setMaxHeight(maxHeight);
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        maxWidthLimit = maxWidth;
        super.setMaxWidth(maxWidth);
    }
}
