package com.lanrilor.visionux.ui.stickyheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanrilor.visionux.ui.stickyheader.adapter.ViewProperties;

/**
 * Common base for list rows, holding the ViewProperties the sticky header uses to tell section
 * headers and section ends apart.
 */
public class RowView extends RelativeLayout {
    private ViewProperties properties;

    public RowView(Context context) {
        super(context);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewProperties getProperties() {
        return properties;
    }

    public void setProperties(ViewProperties properties) {
        this.properties = properties;
    }
}
