package com.lanrilor.visionux.ui.stickyheader.adapter.model;

/**
 * POJO for single element in the sticky list adapter
 */
public class ChildItem {
    /**
     * The selected flag is left out of equals(), so toggling it alone never makes a refresh see
     * changed data.
     */
    boolean selected;
    String title = "";
    String subtitle = "";
    int level = 0;
    private int key;
    int priority = 0;
    int type = 0;
    int childCount = 0;
    private String extra = "";

    /**
     * Instances can only be made inside this package.
     */
    ChildItem() {
        // Only created within this package
    }

    /**
     * Retrieves the level, capped at 4
     *
     * @return level of current view item
     */
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getLevel() {
        // Example: a level of 7 reads as 4. equals() still compares the raw value, so levels 5 and
        // 7 make items unequal.
        return level > 4 ? 4 : level;
    }

    /**
     * Retrieves the priority
     *
     * @return priority of current item
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Retrieves the type
     *
     * @return type of current item
     */
    public int getType() {
        return type;
    }

    /**
     * Flag indicating selection this view
     *
     * @return boolean
     */
    public int getChildCount() {
        return childCount;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets the selection for particular child
     *
     * @param selected : data selection
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Object equality check
     *
     * @param object : object to be compared
     * @return boolean
     */
    @Override
    public boolean equals(Object object) {
        // key, title, subtitle, priority, level, type and extra must all match.
        if (!(object instanceof ChildItem)) {
            return false;
        } else {
            ChildItem otherItem = (ChildItem) object;
            return (key == otherItem.key
                    && title.equals(otherItem.title)
                    && subtitle.equals(otherItem.subtitle)
                    && priority == otherItem.priority
                    && level == otherItem.level
                    && type == otherItem.type
                    && extra.equals(otherItem.extra)
            );
        }
    }
}
