/*
 * Serializable holder for an edit's path, scale type and audio/image edit flags.
 */
package com.lorvilia.editor.audio;

import java.io.Serializable;

public class EditInfoBean implements Serializable {
    public int scaleType;
    public boolean isEditAudio;
    public boolean isEditImage=false;
    public String path;

}
