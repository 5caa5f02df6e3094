package com.lanrilor.visionux.ui.stickyheader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.lanrilor.visionux.ui.stickyheader.DetailView;
import com.lanrilor.visionux.ui.stickyheader.SectionView;
import com.lanrilor.visionux.ui.stickyheader.StickyHeaderExpandableListView;
import com.lanrilor.visionux.ui.stickyheader.StickyListView;
import com.lanrilor.visionux.ui.stickyheader.adapter.model.ChildItem;
import com.lanrilor.visionux.ui.stickyheader.adapter.model.GroupItem;

import app.resources.ComplianceWorkScheduler;

import vision.log.VisionLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Implements the basic operations of a sticky expandable list adapter.
 * It provides operations required for showing data in sticky list view
 * The implementations should override {@link #getItemsBySection()} and {@link #getSectionViews()}
 *
 */

public abstract class AbstractStickyExpandableListAdapter extends BaseExpandableListAdapter implements StickyHeaderExpandableListView.SectionIndexer,
        StickyHeaderExpandableListView.HeaderData {


    /**
     * Becomes true when there are no groups or when any group has no children, and false when
     * every group has at least one child. It is recomputed on every refresh, even when the data
     * turns out unchanged.
     */
    public boolean empty;

    /**
     * While true, footers are left alone and every group is rendered with its expanded flag
     * cleared.
     */
    protected boolean frozen;

    private LayoutInflater inflater;
    /**
     * The key order of this map gives the group positions. It stays null until the first
     * notifyDataSetChanged(), so that call must come before the list asks for counts or groups.
     */
    private LinkedHashMap<GroupItem, ArrayList<ChildItem>> itemsByGroup;
    private LinkedHashSet<SectionView> footerViews;
    private StickyListView listView;
    private LinkedHashSet<View> currentFooters;
    public com.lanrilor.visionux.ui.stickyheader.DetailView selectedChildView;
    public boolean refreshing;
    public SelectionProvider selectionProvider;

    /**
     * Gives the row that is selected before the user picks one.
     */
    public interface SelectionProvider {
        ChildItem getSelectedItem();
    }

    protected AbstractStickyExpandableListAdapter(StickyListView listView) {
        this.listView = listView;
        inflater = LayoutInflater.from(listView.getContext());
        itemsByGroup = new LinkedHashMap<>();
        currentFooters = new LinkedHashSet<>();
    }

    /**
     * Retrieves a map which the keys need to be displayed as groups and ArrayList of corresponding categories as the value
     */
    public abstract LinkedHashMap<GroupItem, ArrayList<ChildItem>> getItemsBySection();

    /**
     * Retrieves list of views if it needs to be added as footers to the group
     */
    public abstract LinkedHashSet<SectionView> getSectionViews();

    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        // Looks the children up by the same key object that getGroups() returned, so the lookup
        // does not depend on GroupItem field equality.
        GroupItem group = getGroup(groupPosition);
        return itemsByGroup.get(group).get(childPosition);
    }

    /**
     * A position outside the group list yields an empty list instead of an exception, so
     * getChildrenCount() reports 0 for it.
     */
    public ArrayList<ChildItem> getChildrenOf(int groupPosition) {
        try {
            GroupItem group = getGroups().get(groupPosition);
            return itemsByGroup.get(group);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }


    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public GroupItem getGroup(int groupPosition) {
        return getGroups().get(groupPosition);
    }

    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from hash codes, so two distinct children can share an id.
        return getChild(groupPosition, childPosition).hashCode();
    }

    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        try {
            if (view == null) {
                // The view is inflated unattached because the list attaches the returned row
                // itself.
                view = inflater.inflate(ComplianceWorkScheduler.CHILD_LAYOUT, viewGroup, false);
            }

            // For child rows the second flag carries isLastChild and the child count is always 0.
            ViewProperties viewProperties = new ViewProperties(false, isLastChild, 0, childPosition);
            ((DetailView) view).setProperties(viewProperties);

            ChildItem child = getChild(groupPosition, childPosition);
            // Remembers the most recently bound selected row.
            if (child.isSelected()) {
                selectedChildView = (DetailView) view;
            }

            // Any child other than the list's selected model loses its selected flag before
            // binding. With no selected model, the flags stay as they are.
            if (listView != null && listView.getSelectedModel() != null && !listView.getSelectedModel().equals(child)) {
                child.setSelected(false);
            }

            ((DetailView) view).setViewModel(child);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildrenOf(groupPosition).size();
    }

    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).hashCode();
    }

    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public View getGroupView(int groupPosition, boolean isSelected, View view, ViewGroup viewGroup) {
        try {
            if (view == null) {
                view = inflater.inflate(ComplianceWorkScheduler.GROUP_LAYOUT, viewGroup, false);
            }

            // Group rows carry their child count and group position.
            ViewProperties viewProperties = new ViewProperties(true, false, getChildrenCount(groupPosition), groupPosition);
            ((SectionView) view).setProperties(viewProperties);

            GroupItem group = getGroup(groupPosition);
            // The view's expanded state and the frozen state are written into the model before binding.
            group.setExpanded(isSelected);
            if (frozen){
                group.setExpanded(false);
            }
            ((SectionView) view).setViewModel(group);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Retrieves the list of groups
     *
     * @return array list of groups
     */
    public ArrayList<GroupItem> getGroups() {
        // Returns a fresh copy on each call, so every getGroup() lookup costs one pass over the
        // keys.
        return new ArrayList<>(itemsByGroup.keySet());
    }

    /**
     * Flag to display if data is non-zero
     *
     * @return boolean
     */
    public boolean hasData() {
        return itemsByGroup.size() > 0;
    }

    /**
     * Overridden method from {@link android.widget.ExpandableListAdapter}
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children of type 1 cannot be selected.
        return getChild(groupPosition, childPosition).getType() != 1;
    }

    /**
     * Overridden method from {@link android.widget.BaseExpandableListAdapter}
     */
    @Override
    public void notifyDataSetChanged() {
        // The base notification and footer rebuild are skipped when the fetched data equals what
        // is already held.
        if (refreshDataset()) {
            super.notifyDataSetChanged();
            updateFooters(footerViews);
        }
    }

    private void updateFooters(LinkedHashSet<SectionView> sectionViews) {
        if (frozen) {
            return;
        }

        // Footers added last time are removed first, so repeated refreshes do not stack copies.
        for (View view : currentFooters) {
            listView.removeFooterView(view);
        }

        currentFooters.clear();
        for (View view : sectionViews) {
            listView.addFooterView(view);
            currentFooters.add(view);
        }
    }

    private boolean refreshDataset() {
        LinkedHashMap<GroupItem, ArrayList<ChildItem>> newItems = getItemsBySection();
        // Footers are fetched on every call but are stored only when the items changed.
        LinkedHashSet<SectionView> footerViews = getSectionViews();
        if (newItems.size() == 0) {
            empty = true;
        } else {
            for (GroupItem group : newItems.keySet()) {
                if (newItems.get(group).size() == 0) {
                    empty = true;
                    break;
                } else {
                    empty = false;
                }
            }
        }

        // Map equality ignores entry order, so groups that differ only in order do not trigger a
        // refresh.
        if (newItems.equals(itemsByGroup)) {
            VisionLogger.INSTANCE.verbose("AbstractStickyExpandableListAdapter", "dataset not changed", null);
            return false;
        } else {
            this.footerViews = footerViews;
            itemsByGroup = newItems;
            VisionLogger.INSTANCE.verbose("AbstractStickyExpandableListAdapter", "dataset changed. Refreshing", null);
            return true;
        }
    }

    /**
     * Retrieves the section for particular position
     *
     * @param position : integer position
     * @return position of group
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the flat row of the group header that owns the position, not the group index.
        // Example: with three groups, group 0 expanded with two children and the rest collapsed,
        // the rows are g0, c, c, g1, g2. Position 2 gives 0 and position 3 gives 3. A position
        // past the end gives the last row, 4.
        if (position < 0) {
            return -1;
        }

        // When the list holds exactly as many child views as groups and no group is expanded, each
        // position is taken to be its own header.
        if (listView.getChildCount() == this.getGroupCount() && !anyGroupExpanded()) {
            return position;
        } else {
            int groupPosition = 0;
            for (int i = 0; i < this.getGroupCount(); i++) {
                if (groupPosition == position) {
                    return groupPosition;
                }
                if (listView.isGroupExpanded(i)) {
                    int childItemCount = this.getChildrenCount(i);
                    if (position > groupPosition && position <= groupPosition + childItemCount) {
                        return groupPosition;
                    }
                    groupPosition = groupPosition + 1 + childItemCount;
                } else {
                    groupPosition++;
                }
            }
            return groupPosition - 1;
        }
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    private boolean anyGroupExpanded() {
        for (int i = 0; i < this.getGroupCount(); i++) {
            if (listView.isGroupExpanded(i)) {
                return true;
            }
        }
        return false;
    }
}
