// Stands in for Flexbox (com.google.android.flexbox.JustifyContent).
package com.google.android.flexbox;

public final class JustifyContent {
    /** Each line's items sit at its start. */
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
