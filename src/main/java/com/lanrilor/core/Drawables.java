package com.lanrilor.core;

/**
 * Drawable resources that the code reads through this holder; each is the R value of that resource.
 */
public final class Drawables {
    /**
     * Each field reads the drawable whose name is its own in snake case.
     */
    public static final int biometricIcon = R.drawable.biometric_icon;
    public static final int iconAccount = R.drawable.icon_account;
    public static final int iconEmail = R.drawable.icon_email;
    public static final int iconPhone = R.drawable.icon_phone;
    public static final int iconUpgrade = R.drawable.icon_upgrade;
    public static final int logo = R.drawable.logo;

    /**
     * Private constructor: the class only holds ids.
     */
    private Drawables() {
    }
}
