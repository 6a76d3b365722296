/*
 * A TextureView subclass with public start and pause methods whose bodies are empty.
 */
package com.lorvilia

import android.content.Context
import android.view.TextureView

class Video: TextureView {
    constructor(context: Context?) : super(context)

    public fun start(){

    }
    public fun pause(){

    }
}
