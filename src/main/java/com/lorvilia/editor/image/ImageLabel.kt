/*
 * Holds a label's position, size and text attributes. A companion invoke builds a default label
 * from the current display size, so ImageLabel(context) reads like a constructor call.
 */
package com.lorvilia.editor.image

import android.content.Context
import android.graphics.Color
import android.view.WindowManager

import com.lorvilia.editor.Label
import com.lorvilia.extension.getDp
import com.lorvilia.extension.getSp

import java.io.Serializable

/**
 * 标签的位置、尺寸和文字属性
 */
data class ImageLabel(override var x: Int,
                      override var y: Int,
                      override var width: Int,
                      override var height: Int,
                      override var textContent: String,
                      override var textSize: Float,
                      override var textColor: Int,
                      override var uncodId:String,
                      override var baseWidth:Int,
                      override var baseHeight:Int): Label(), Serializable {
    companion object{
        /**
         * Gives a getDp(120) by getDp(60) label with empty black text at getSp(14f), an empty
         * uncodId and -1 for both base sizes.
         */
        operator fun invoke(context:Context): ImageLabel {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val imgWidth = windowManager.defaultDisplay.width
            val baseHeight = windowManager.defaultDisplay.height
            // Centres the label horizontally: with a 1080 px display and a getDp(120) of 360, x is
            // (1080 - 360) / 2 = 360.
            val x = (imgWidth - getDp(120)) /2
            // Places the label a third of the way down: the display height minus the label height,
            // divided by three.
            val y = (baseHeight-getDp(60))/3
            val width = getDp(120)
            val height = getDp(60)
            val uncodId:String     = ""
            val textSize = getSp(14f)
            return ImageLabel(x = x, y = y,width = width,height = height, textContent = "",textSize = textSize,textColor= Color.BLACK,uncodId = uncodId,baseHeight = -1,baseWidth = -1)
        }
    }
}
