package com.lanrilor.privacy;

/**
 * View and menu item ids that the code reads through this holder; each is the R value of that resource.
 */
public final class PrivacyIds {
    /**
     * Each field is copied from R when the class initializes, so it always equals that build's id.
     * Renaming a resource means renaming it here too.
     */
    public static final int addedList = R.id.addedList;
    public static final int addedTitle = R.id.addedTitle;
    public static final int dmDetailsList = R.id.dmDetailsList;
    public static final int dm_list_item_details = R.id.dm_list_item_details;
    public static final int dm_list_item_image = R.id.dm_list_item_image;
    public static final int dm_list_item_title = R.id.dm_list_item_title;
    public static final int item_icon = R.id.item_icon;
    public static final int item_subtitle = R.id.item_subtitle;
    public static final int item_title = R.id.item_title;
    public static final int main_body = R.id.main_body;
    public static final int pager = R.id.pager;
    public static final int privacy_action_button = R.id.privacy_action_button;
    public static final int privacy_header_description = R.id.privacy_header_description;
    public static final int privacy_header_title = R.id.privacy_header_title;
    public static final int privacy_item_list = R.id.privacy_item_list;
    public static final int privacy_list = R.id.privacy_list;
    public static final int privacy_policy_list = R.id.privacy_policy_list;
    public static final int proceed_button = R.id.proceed_button;
    public static final int progressBar = R.id.progressBar;
    public static final int recycler_view = R.id.recycler_view;
    public static final int removedList = R.id.removedList;
    public static final int removedTitle = R.id.removedTitle;
    public static final int scrollView = R.id.scrollView;
    public static final int tab_layout = R.id.tab_layout;
    public static final int toolbar = R.id.toolbar;

    /**
     * No instances are made; the class only holds the ids.
     */
    private PrivacyIds() {
    }
}
