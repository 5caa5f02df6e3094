package com.lanrilor.privacy;

/**
 * Layout resources that the code reads through this holder; each is the R value of that resource.
 */
public final class PrivacyLayouts {
    public static final int change_notification_fragment = R.layout.change_notification_fragment;
    public static final int device_management_fragment = R.layout.device_management_fragment;
    /**
     * These two field names are camelCase, while the layout files are dm_change_detail_view and
     * dm_details_fragment.
     */
    public static final int dmChangeDetailView = R.layout.dm_change_detail_view;
    public static final int dmDetailsFragment = R.layout.dm_details_fragment;
    public static final int dm_list_item = R.layout.dm_list_item;
    public static final int fragment_privacy_landing = R.layout.fragment_privacy_landing;
    public static final int fragment_privacy_list = R.layout.fragment_privacy_list;
    public static final int fragment_privacy_policy2 = R.layout.fragment_privacy_policy2;
    public static final int view_adp_privacy_item = R.layout.view_adp_privacy_item;

    /**
     * No instances are made; the class only holds the ids.
     */
    private PrivacyLayouts() {
    }
}
