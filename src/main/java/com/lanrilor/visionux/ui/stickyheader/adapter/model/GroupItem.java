package com.lanrilor.visionux.ui.stickyheader.adapter.model;

/**
 * POJO for group in the sticky list adapter
 */
public class GroupItem {
    /**
     * selected and expanded are written during rendering, so a group's equality can change after
     * it is shown.
     */
    private boolean selected;
    private String name;
    private boolean expanded;
    private int count;
    private int level;
    private int index;
    int sectionType;
    boolean shadowEnabled;

    /**
     * Retrieves the level
     *
     * @return level of current view item
     */
    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The selection state of group
     *
     * @return boolean
     */
    public int getSectionType() {
        return sectionType;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Set expanded or not
     *
     * @param expanded : flag indicating group expanded status
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Sets the selected status for this group
     *
     * @param isSelected : selection status
     */
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    /**
     * Does nothing; the checked state is not kept
     *
     * @param isChecked : checked value
     */
    public void setChecked(boolean isChecked) {

    }

    @Override
    public boolean equals(Object object) {
        // The name is compared ignoring case. level is not compared at all.
        if (!(object instanceof GroupItem)) {
            return false;
        } else {
            GroupItem otherGroup = (GroupItem) object;
            return (selected == otherGroup.selected
                    && expanded == otherGroup.expanded
                    && index == otherGroup.index
                    && name.equalsIgnoreCase(otherGroup.name)
                    && count == otherGroup.count
            );
        }
    }
}
