/*
 * Shows a Label as fixed text inside a RelativeLayout and scales it to its parent. After the first
 * layout pass, the view places itself by scaling the label's coordinates from its base size to the
 * parent's size. It then sizes itself the same way, with a minimum size. Finally it steps the font
 * size up or down one unit per frame until the text fits, and writes each new size back into the
 * label.
 */
package com.lorvilia.editor.player

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvilia.editor.Label
import com.lorvilia.extension.dp

class ReadOnlyLabelView(context: Context, val label: Label) : RelativeLayout(context) {

    //只用于显示，不能拖动移动和调整大小
    private val textView = TextView(context).apply {
        includeFontPadding = false
        isEnabled = false
    }

    init {
        textView.setBackgroundResource(android.R.color.transparent)
        textView.paint.textSize = label.textSize.toFloat()
        textView.gravity = Gravity.CENTER
        textView.text = label.textContent
        textView.setTextColor(label.textColor)

        // The same margin on every side insets the text from the view's edges.
        val padding = 10.dp + 5.dp
        addView(textView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            leftMargin = padding
            topMargin = padding
            rightMargin = padding
            bottomMargin = padding
        })

        // Deferred so that the parent has been laid out and its width and height are non-zero.
        post {
            move()
            resize()
        }

    }

    val parentView: ViewGroup
        get() = parent as ViewGroup

    val parentWidth: Int
        get() = parentView.width

    val parentHeight: Int
        get() = parentView.height

    private fun move() {
        (layoutParams as? LayoutParams)?.apply {
            if (label.baseWidth > 0 && parentView != null && parentWidth > 0) {
                try {
                    println("父布局宽高:$parentWidth-------$parentHeight")
                    // For example, x 100 with baseWidth 500 in a 1000-wide parent gives a left
                    // margin of 200.
                    leftMargin = label.x * parentWidth / label.baseWidth
                    topMargin = label.y * parentHeight / label.baseHeight
                } catch (e: Exception) {
                    leftMargin = label.x
                    topMargin = label.y
                }
            } else {
                leftMargin = label.x
                topMargin = label.y
            }
            layoutParams = this
        }


        if (visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
        }
    }

    private fun resize() {
        var width = label.width
        var height = label.height
        if (label.baseWidth > 0 && parentView != null) {
            // The scaled size stays out of label, so showing the label again starts from its
            // stored size. Both axes use the width factor, which keeps the label's proportions.
            width = label.width * parentWidth / label.baseWidth
            height = label.height * parentWidth / label.baseWidth
        }

        // The floor of 120 by 60 dp is applied after scaling, so small parents still get a usable
        // box.
        if (width < 120.dp) {
            width = 120.dp
        }
        if (height < 60.dp) {
            height = 60.dp
        }

        (layoutParams as? LayoutParams)?.apply {
            this.width = width
            this.height = height
            layoutParams = this
        }


        if (visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
        }

        adjust()
    }

    /**
     * Each pass changes the text size by one unit and schedules another pass 16 ms later. A size
     * whose longest line and estimated height both fall between 80% and 90% of the text view stops
     * the loop, because neither branch matches.
     */
    private fun adjust() {
        textView.invalidate()
        val text = textView.text.toString()
        if (text.isEmpty()) {
            return
        }
        // Stops the loop once the shown text no longer matches the label.
        if (text != label.textContent) {
            return
        }

        val lines = ArrayList<String>()
        text.split("\n").forEach {
            lines.addAll(it.split("\r\n"))
        }
        val linedCount = lines.size

        val strs = ArrayList<String>()
        text.split("\n").forEach { it ->
            strs.addAll(it.split("\r\n"))
        }
        val maxStr = strs.maxBy { it.length }

        if (maxStr != null) {
            val textWidth = textView.paint.measureText(maxStr)
            // The height estimate is the padding plus the line height and 3 dp for each line. For
            // example, with a 300 px wide view, a 280 px line exceeds 270 and shrinks the text.
            if (textWidth > textView.width * 0.9
                    || (textView.paddingTop + textView.paddingBottom + (textView.lineHeight + 3.dp) * linedCount > textView.height * 0.9)) {
                textView.paint.textSize = textView.paint.textSize - 1

                // The fitted size is kept in the label, so the label's stored text size changes as
                // the view adjusts.
                label.textSize = textView.paint.textSize

                postDelayed({ adjust() }, 16)
            } else if (textWidth < textView.width * 0.8
                    && (textView.paddingTop + textView.paddingBottom + ((textView.lineHeight + 3.dp) * linedCount) < textView.height * 0.8)) {
                textView.paint.textSize = textView.paint.textSize + 1
                label.textSize = textView.paint.textSize

                postDelayed({ adjust() }, 16)
            }
        }
    }

}
