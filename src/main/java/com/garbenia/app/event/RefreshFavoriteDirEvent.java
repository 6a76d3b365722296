package com.garbenia.app.event;

import com.garbenia.app.bean.MineFavorite;

/**
 * Posted when a favourite folder changed: delete is set when it was deleted, otherwise favorite
 * holds its new data (null when only its notes changed).
 */
public class RefreshFavoriteDirEvent {
    public boolean delete;
    public MineFavorite favorite;

    public boolean isDelete() {
        return delete;
    }
}
