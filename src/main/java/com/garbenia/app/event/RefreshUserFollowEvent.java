package com.garbenia.app.event;

/**
 * Posted when the follow state of the user id changed; is_follow is the new state (1 followed).
 */
public class RefreshUserFollowEvent {
    public int id;
    public int is_follow;

    public RefreshUserFollowEvent(int id, int is_follow) {
        this.id = id;
        this.is_follow = is_follow;
    }
}
