package com.lanrilor.core.compliance;

/**
 * View and menu item ids that the code reads through this holder; each is the R value of that resource.
 */
public final class ComplianceViewIds {
    public static final int actionButtonId = R.id.actionButtonId;
    public static final int detailActionLayoutId = R.id.detailActionLayoutId;
    public static final int detailBodyLayoutId = R.id.detailBodyLayoutId;
    public static final int detailFooterId = R.id.detailFooterId;
    public static final int detailHeaderLayoutId = R.id.detailHeaderLayoutId;
    public static final int detailStatusId = R.id.detailStatusId;
    public static final int detailSubtitleId = R.id.detailSubtitleId;
    public static final int detailTitleId = R.id.detailTitleId;
    public static final int detailUnusedId1 = R.id.detailUnusedId1;
    public static final int detailUnusedId2 = R.id.detailUnusedId2;
    public static final int detailUnusedId3 = R.id.detailUnusedId3;
    public static final int detailUnusedId4 = R.id.detailUnusedId4;
    public static final int detailUnusedId5 = R.id.detailUnusedId5;
    public static final int detailValueId = R.id.detailValueId;
    public static final int recyclerViewId = R.id.recyclerViewId;
    public static final int scrollExtraId = R.id.scrollExtraId;
    public static final int scrollIconId = R.id.scrollIconId;
    public static final int scrollMessageId = R.id.scrollMessageId;
    public static final int scrollTitleId = R.id.scrollTitleId;

    private ComplianceViewIds() {
    }
}
