/*
 * Abstract base for editor files, where each subclass must supply the fromInternet flag.
 */
package com.lorvilia.editor

abstract class EditableFile {
    abstract val fromInternet : Boolean
}
