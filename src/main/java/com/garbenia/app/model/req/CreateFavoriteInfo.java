package com.garbenia.app.model.req;

/**
 * Body that creates or updates a favourite folder; isVisible is 1 when others may see it.
 */
public class CreateFavoriteInfo {
    public String name;
    public String description;
    public int isVisible;
}
