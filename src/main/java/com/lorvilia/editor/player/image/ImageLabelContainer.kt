/*
 * Rebuilds the layout as one read-only view per label of the given image, each sized to that
 * label's stored width and height.
 */
package com.lorvilia.editor.player.image

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.lorvilia.editor.Label
import com.lorvilia.editor.image.EditableImage
import com.lorvilia.editor.image.ImageLabel
import com.lorvilia.editor.player.ReadOnlyLabelView

class ImageLabelContainer:RelativeLayout {
    constructor(context: Context, attributeSet: AttributeSet):super(context, attributeSet)

    fun loadImage(image: EditableImage) {
        // Drops the views of any earlier image so repeated loads don't pile up.
        removeAllViews()
        image.labels.map {
            ReadOnlyLabelView(context, it as Label)
        }.forEach {
            addView(
                it,
                LayoutParams(it.label.width, it.label.height)
            )
        }
    }
}
