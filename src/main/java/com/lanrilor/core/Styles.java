package com.lanrilor.core;

/**
 * Styles and themes that the code reads through this holder; each is the R value of that resource.
 */
public final class Styles {
    public static final int alertDialogStyle = R.style.alertDialogStyle;
    public static final int alertDialogTheme = R.style.alertDialogTheme;
    public static final int appUpdateTheme = R.style.appUpdateTheme;
    public static final int dialogTheme = R.style.dialogTheme;
    /**
     * A style; Layouts.eula, with the same name, is a layout.
     */
    public static final int eula = R.style.eula;
    public static final int login = R.style.login;
    public static final int progressDialogStyle = R.style.progressDialogStyle;
    public static final int sdkSplashTheme = R.style.sdkSplashTheme;

    /**
     * Private constructor: the class only holds ids.
     */
    private Styles() {
    }
}
