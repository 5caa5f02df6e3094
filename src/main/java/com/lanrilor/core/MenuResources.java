package com.lanrilor.core;

/**
 * Menu resources that the code reads through this holder; each is the R value of that resource.
 */
public final class MenuResources {
    /**
     * A menu resource to inflate, unlike MenuIds, which holds view ids.
     */
    public static final int copyActionMenu = R.menu.copy_action_menu;

    private MenuResources() {
    }
}
