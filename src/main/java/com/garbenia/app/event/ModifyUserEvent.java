package com.garbenia.app.event;

/**
 * Posted when the user changed the name, which the notes on screen then show.
 */
public class ModifyUserEvent {
    private String name;

    public ModifyUserEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
