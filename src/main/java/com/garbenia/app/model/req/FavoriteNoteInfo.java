/*
 * Request body pairing a note id with a favorite id. noteId is a boxed Long and can be null, while
 * the int favoviteId defaults to 0.
 */
package com.garbenia.app.model.req;

public class FavoriteNoteInfo {

    private Long noteId;
    private int favoviteId;

    public int getFavoviteId() {
        return favoviteId;
    }

    public void setFavoviteId(int favoviteId) {
        this.favoviteId = favoviteId;
    }

    public Long getNoteId() {
        return noteId;
    }

    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }

}
