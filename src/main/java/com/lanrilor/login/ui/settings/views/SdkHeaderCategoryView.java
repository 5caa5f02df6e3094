/*
 * Builds a titled settings category. It inflates a fixed layout into this frame, keeps its title,
 * header container and two shadow views, and applies optional XML attributes. setCustomHeadersList
 * then asks each CustomHeader model to build its own row and stacks the rows in the container, and
 * getCustomHeaders returns that same list.
 */
package com.lanrilor.login.ui.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.StyleableIds;
import com.lanrilor.login.ui.settings.model.CustomHeader;

import java.util.ArrayList;
import java.util.List;

public class SdkHeaderCategoryView extends FrameLayout {

    protected TextView titleView;
    protected LinearLayout headerContainer;
    protected View topShadow;
    protected View bottomShadow;

    private LayoutInflater inflater;
    /**
     * Starts as an empty list, so getCustomHeaders does not return null before
     * setCustomHeadersList is called.
     */
    private List<CustomHeader> customHeaders;

    public SdkHeaderCategoryView(Context context) {
        super(context, null);
        initView(context, null);
    }

    public SdkHeaderCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SdkHeaderCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's views as children of this frame, and
        // the findViewById lookups below depend on that.
        inflater.inflate(Layouts.headerCategoryView, this, true);
        titleView = findViewById(MenuIds.categoryTitle);
        headerContainer = findViewById(MenuIds.categoryHeaders);
        topShadow = findViewById(MenuIds.topShadow);
        bottomShadow = findViewById(MenuIds.bottomShadow);
        customHeaders = new ArrayList<>();

        // Without attributes, as with the one-argument constructor, the title stays empty and both
        // shadows keep the visibility the layout gives them.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.headerCategoryView, 0, 0);
            String title = typedArray.getString(StyleableIds.headerCategoryViewTitle);

            if (title != null) {
                setTitle(title);
            }

            // Each shadow defaults to visible when its attribute is absent.
            boolean isHeaderVisible = typedArray.getBoolean(StyleableIds.headerCategoryViewTopShadow, true);
            topShadow.setVisibility(isHeaderVisible ? View.VISIBLE : View.GONE);
            boolean isBottomVisible = typedArray.getBoolean(StyleableIds.headerCategoryViewBottomShadow, true);
            bottomShadow.setVisibility(isBottomVisible ? View.VISIBLE : View.GONE);

            // The TypedArray is recycled only after every attribute has been read.
            typedArray.recycle();
        }
    }

    public List<CustomHeader> getCustomHeaders() {
        return customHeaders;
    }

    public void setTopShadowVisibility(boolean shouldShow) {
        topShadow.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void setBottomShadowVisibility(boolean shouldShow) {
        bottomShadow.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setCustomHeadersList(List<CustomHeader> list) {
        // Old rows are removed first, so a second call replaces the rows rather than appending; an
        // empty list leaves the container empty.
        headerContainer.removeAllViews();

        for (CustomHeader item: list) {
            View view = item.createView(inflater, headerContainer);

            headerContainer.addView(view);
        }

        // The list itself is stored, not a copy.
        this.customHeaders = list;
    }
}
