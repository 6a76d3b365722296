package com.garbenia.app.event;

/**
 * Posted when the favourite folders change, so the lists of folders reload.
 */
public class RefreshFavoriteListEvent {
}
