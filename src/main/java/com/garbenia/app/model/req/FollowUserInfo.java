package com.garbenia.app.model.req;

/**
 * Body of a follow request: type 1 follows a user, 2 an institution.
 */
public class FollowUserInfo {
    public int userId;
    public int type;
}
