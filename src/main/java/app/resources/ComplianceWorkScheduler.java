package app.resources;

/**
 * Layout resources that the code reads through this holder; each is the R value of that resource.
 */
public final class ComplianceWorkScheduler {
    /**
     * Holds the R value itself, so it matches BindingImpls.create's cases.
     */
    public static final int CHILD_LAYOUT = R.layout.child_layout;
    public static final int GROUP_LAYOUT = R.layout.group_layout;

    private ComplianceWorkScheduler() {
    }
}
