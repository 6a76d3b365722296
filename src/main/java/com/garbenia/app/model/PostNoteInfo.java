/*
 * Collects a note's description, content, published flag and three lists to send.
 */
package com.garbenia.app.model;

import java.util.ArrayList;

public class PostNoteInfo {
    public String description;
    public String content;
    public boolean published;

    public ArrayList<Long> media;
    public ArrayList<String> tags;
    public ArrayList<Long> categories;

    /**
     * Starts all three lists empty, so callers can add items without null checks.
     */
    public PostNoteInfo() {
        media = new ArrayList<>();
        tags = new ArrayList<>();
        categories = new ArrayList<>();
    }
}
