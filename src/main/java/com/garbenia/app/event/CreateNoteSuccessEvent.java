package com.garbenia.app.event;

/**
 * Posted once a note has been created or saved, so the lists that show notes reload.
 */
public class CreateNoteSuccessEvent {
}
