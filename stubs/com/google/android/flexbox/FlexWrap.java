// Stands in for Flexbox (com.google.android.flexbox.FlexWrap).
package com.google.android.flexbox;

public final class FlexWrap {
    /** Items that don't fit start a new line. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
