package com.lanrilor.visionux.ui.stickyheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanrilor.visionux.ui.stickyheader.adapter.RowProperties;

/**
 * Common base for list rows, holding the RowProperties the sticky header uses to tell section
 * headers and section ends apart.
 */
public class RowView extends RelativeLayout {
    private RowProperties properties;

    public RowView(Context context) {
        super(context);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RowProperties getProperties() {
        return properties;
    }

    public void setProperties(RowProperties properties) {
        this.properties = properties;
    }
}
