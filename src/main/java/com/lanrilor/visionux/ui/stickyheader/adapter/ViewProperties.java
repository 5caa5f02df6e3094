/*
 * Holds four display values for one list row, passed to the row views by the adapter, and compares
 * them by value.
 */
package com.lanrilor.visionux.ui.stickyheader.adapter;

/**
 * Entity for grouping {@link android.view.View} properties
 */
public class ViewProperties {
    private boolean group;
    private boolean selected;
    private int childrenCount;
    private int position;

    /**
     * Arguments are group flag, selected flag, child count, position; group rows pass true and
     * their child count, child rows pass false and 0.
     */
    ViewProperties(boolean group, boolean selected, int childrenCount, int position) {
        this.group = group;
        this.selected = selected;
        this.childrenCount = childrenCount;
        this.position = position;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object object) {
        // Also returns false for null, because instanceof fails on null.
        if (!(object instanceof ViewProperties)) {
            return false;
        } else {
            ViewProperties other = (ViewProperties) object;
            return (group == other.group &&
                    selected == other.selected &&
                    childrenCount == other.childrenCount &&
                    position == other.position);
        }
    }
}
