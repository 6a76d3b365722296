// Stands in for Flexbox (com.google.android.flexbox.FlexDirection): the main axis.
package com.google.android.flexbox;

public final class FlexDirection {
    /** Items run left to right. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
