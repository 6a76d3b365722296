/*
 * Callback that receives a rotation value together with px and py.
 */
package com.lorvilia.editor.view.image;

interface OnRotateListener {
    void onRotate(float rotation, float px, float py);
}
