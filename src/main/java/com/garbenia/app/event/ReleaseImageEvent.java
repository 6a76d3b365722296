package com.garbenia.app.event;

/**
 * Posted after a note is released; tabIndex is the home page the main screen turns to.
 */
public class ReleaseImageEvent {
    public int tabIndex;

    public ReleaseImageEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
