package com.lorvilia.editor.image

import android.graphics.BitmapFactory

import com.lorvilia.editor.EditableFile

import java.io.Serializable

/**
 * The ratio is height over width, bucketed into 0.75, 1 or 1.33.
 */
data class EditableImage(override val fromInternet:Boolean,
                         var url:String,
                         var ratio:Float=-1f,
                         var size: Int=0,
                         var id:Long = 0,
                         val labels: MutableList<ImageLabel> = arrayListOf()):EditableFile(),Serializable{
    init {
        if (fromInternet){
            // A remote image with no ratio given falls back to 1.33.
            if (ratio== -1f)
                ratio= 1.33f
        }
        else{
            val bitmap = BitmapFactory.decodeFile(url)
            // An image that cannot be decoded keeps the given ratio, or falls back to 1.33 like a
            // remote one.
            val imageRatio = if (bitmap == null) (if (ratio == -1f) 1.33f else ratio) else (bitmap.height.toFloat())/bitmap.width
            // The ranges share their edges, so the first match wins: exactly 0.9 gives 0.75 and
            // exactly 1.1 gives 1. For 1080 wide by 1920 high, 1920/1080 ≈ 1.78 gives 1.33.
            ratio = when(imageRatio){//高除以宽
                in 0f..0.9f-> 0.75f//横版
                in 0.9f..1.1f-> 1f//正方形
                in 1.1f..Float.MAX_VALUE-> 1.33f//竖版
                else-> throw Exception("image ratio error")
            }
        }
    }
}
