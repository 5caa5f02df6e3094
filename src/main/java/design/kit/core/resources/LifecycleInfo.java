package design.kit.core.resources;

import design.system.library.resources.R;

/**
 * View and menu item ids that the code reads through this holder; each is the R value of that resource.
 */
public final class LifecycleInfo {
    public static final int doubleLine = R.id.doubleLine;
    public static final int icon = R.id.icon;
    public static final int information = R.id.information;
    public static final int itemLabel = R.id.itemLabel;
    public static final int message = R.id.message;
    public static final int primaryAction = R.id.primaryAction;
    public static final int progressBar = R.id.progressBar;
    public static final int secondaryAction = R.id.secondaryAction;
    public static final int singleLine = R.id.singleLine;

    private LifecycleInfo() {
    }
}
