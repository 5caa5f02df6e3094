/*
 * Integer constants for two layout resources, a row and a header.
 */
package com.lanrilor.feature;

public final class LayoutIds {
    public static final int rowLayoutId = 2131493000;
    public static final int headerLayoutId = 2131493001;
}
