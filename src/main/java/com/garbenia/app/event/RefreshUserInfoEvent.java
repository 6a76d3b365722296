package com.garbenia.app.event;

/**
 * Posted when the user's data on the server changed, so the main screen fetches it again.
 */
public class RefreshUserInfoEvent {
}
