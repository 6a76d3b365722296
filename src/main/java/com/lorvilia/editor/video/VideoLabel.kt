/*
 * VideoLabel holds a video text sticker: its box position and size, text, size and colour, a
 * startTime to endTime span, a parentIndex and a random id. The companion invoke builds a default
 * sticker from the screen size, and clone returns super.clone() cast to VideoLabel.
 */
package com.lorvilia.editor.video

import android.content.Context
import android.graphics.Color
import android.view.WindowManager
import com.lorvilia.editor.Label
import com.lorvilia.extension.getDp
import com.lorvilia.extension.getSp
import java.io.Serializable
import java.util.UUID

/**
 * @Description 视频编辑文字贴纸
 */
data class VideoLabel(
    override var x: Int, override var y: Int, override var width: Int,
    override var height: Int, override var textContent: String, override var textSize: Float,
    override var textColor: Int, var startTime: Long, var endTime: Long, var parentIndex: Int,
    override var uncodId: String, override var baseWidth: Int, override var baseHeight: Int
) :
    Label(),
    Serializable, Cloneable {

    companion object {
        operator fun invoke(context: Context): VideoLabel {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val screenWidth = wm.defaultDisplay.width
            val screenHeight = wm.defaultDisplay.height
            // The 120x60 dp box is centred horizontally, and its top sits one third of the way
            // down the space left under it.
            val x = (screenWidth - 120.getDp()) / 2
            val y = (screenHeight - 60.getDp()) / 3
            val width = 120.getDp()
            val height = 60.getDp()
            val textSize = 14F.getSp()
            // Removing the dashes from a random UUID leaves a 32-character hex id.
            val uncodId = UUID.randomUUID().toString().replace("-", "")

            // The defaults are empty black text, zero times, parentIndex 0, and base width and
            // height of -1.
            return VideoLabel(
                x, y, width, height, "", textSize, Color.BLACK, 0, 0, 0,
                uncodId, -1, -1
            )
        }
    }

    public override fun clone(): VideoLabel {
        return super.clone() as VideoLabel
    }
}
