/*
 * Declares an empty public class with no fields or methods.
 */
package com.garbenia.app.event;

public class RefreshFollowFragment {
}
