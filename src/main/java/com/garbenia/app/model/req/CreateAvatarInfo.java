/*
 * Request body with one public name field, filled in by the constructor.
 */
package com.garbenia.app.model.req;

public class CreateAvatarInfo {
    public String name;

    public CreateAvatarInfo(String name) {
        this.name = name;
    }
}
