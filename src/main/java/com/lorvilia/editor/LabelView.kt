/*
 * A draggable, resizable text label drawn over a parent layout. Position and size live in the
 * Label model and are pushed into this view's RelativeLayout.LayoutParams margins and size, scaled
 * by parent width over the label's base width when both are known. onInterceptTouchEvent records
 * where a gesture starts, onTouchEvent turns drags into moves, and the corner handle's listener
 * turns drags into resizes. After each resize or text change, adjust() steps the font size by 1px
 * per frame until the text fits. Focus state controls whether the three handles show and what a
 * click does.
 */
package com.lorvilia.editor

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvilia.R
import com.lorvilia.extension.dp
import com.lorvilia.extension.sp
import kotlin.math.abs

/**
 * The casts to LayoutParams in this class assume the parent hands out RelativeLayout.LayoutParams.
 */
@SuppressLint("ViewConstructor")
class LabelView(context: Context, val label: Label, val listener: Listener) : RelativeLayout(context) {

    /**
     * Only set here, from the label's text size during init.
     */
    var minTextSize = 0f

    private val deleteIv = ImageView(context)
    private val editIv = ImageView(context)
    private val sizeIv = ImageView(context)
    /**
     * Disabled so it is display only; its touches are forwarded to this view at init.
     */
    private val textView = TextView(context).apply {
        // 去除上下padding
        includeFontPadding = false
        isEnabled = false
    }

    // 父布局宽度
    val parentWidth: Int
    get() = if (parent == null) {
        // Detached views report 0, which move and resize treat as "no scaling".
        0
    }else{
        (parent as ViewGroup).width
    }

    // 父布局高度
    val parentHeight: Int
        get() = if (parent == null) {
            0
        }else{
            (parent as ViewGroup).height
        }

    /**
     * 大小调整手势监听者
     */
    private val resizeListener = OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Calling this on this view group also stops its own onInterceptTouchEvent, so a
                // handle drag is never taken over as a label move.
                requestDisallowInterceptTouchEvent(true)

                touchDownX = event.rawX
                touchDownY = event.rawY

                val editorLp = layoutParams as LayoutParams
                downWidth = editorLp.width
                downHeight = editorLp.height
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                requestDisallowInterceptTouchEvent(false)
                label.width = downWidth + (event.rawX - touchDownX).toInt()
                label.height = downHeight + (event.rawY - touchDownY).toInt()
                resize()
            }

            MotionEvent.ACTION_MOVE -> {
                label.width = downWidth + (event.rawX - touchDownX).toInt()
                label.height = downHeight + (event.rawY - touchDownY).toInt()
                resize()
            }
        }
        // Consuming every event keeps the whole gesture on the handle.
        return@OnTouchListener true
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, af: Int) {
        }

        override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {
        }

        // Keeps the model text in step with the view, then refits the font. The label is updated
        // first because adjust skips when the two differ.
        override fun afterTextChanged(s: Editable?) {
            label.textContent = s?.toString() ?: ""
            adjust()
        }
    }

    init {
        // Hidden until the posted move/resize at the end of init has placed it.
        visibility = View.INVISIBLE

        deleteIv.apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.label_close)
            setPadding(5.dp, 5.dp, 5.dp, 5.dp)
            setOnClickListener {
                listener.onDeleteLabel(label)
            }
        }

        editIv.apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.label_edit)
            setPadding(5.dp, 5.dp, 5.dp, 5.dp)
            setOnClickListener {
                listener.onEditLabel(label)
            }
        }

        sizeIv.apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.label_drag)
            setPadding(5.dp, 5.dp, 5.dp, 5.dp)
            setOnTouchListener(resizeListener)
        }

        textView.apply {
            setBackgroundResource(android.R.color.transparent)
            addTextChangedListener(textWatcher)
            paint.textSize = label.textSize
            minTextSize = label.textSize
            gravity = Gravity.CENTER
            text = label.textContent
            setTextColor(label.textColor)
            // A drag that starts on the text goes straight to this view's onTouchEvent, so it
            // moves the label.
            setOnTouchListener { _, event -> this@LabelView.onTouchEvent(event) }
        }
        // Icon squares are 20dp plus 5dp padding per side, so 30dp. The text is inset 15dp on each
        // side so the icons sit in that border band.
        val iconSize = ICON_SIZE.dp + ICON_PADDING.dp * 2
        val margin = (EDITOR_PADDING.dp + ICON_PADDING.dp)
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            leftMargin = margin
            topMargin = margin
            rightMargin = margin
            bottomMargin = margin
        })
        // No rules puts delete at the top left; edit goes to the bottom left and the resize handle
        // to the bottom right.
        addView(deleteIv, LayoutParams(iconSize, iconSize))
        addView(editIv, LayoutParams(iconSize, iconSize).apply { addRule(ALIGN_PARENT_BOTTOM) })
        addView(sizeIv, LayoutParams(iconSize, iconSize).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(ALIGN_PARENT_RIGHT)
        })
        // A click on a focused label asks for editing; on an unfocused one it is reported as a
        // plain click.
        setOnClickListener {
            if (focused) {
                listener.onEditLabel(label)
            } else {
                listener.onClickLabel(label)
            }
        }
        onFocused(false)

        // Posted so the parent has a measured size before the first scale is taken.
        post {
            println("父布局基准宽高:${label.baseWidth}-------${label.baseHeight}")
            move()
            resize()
        }
    }


    private var focused = false

    private var downWidth = 0
    private var downHeight = 0
    private var downMarginX = 0
    private var downMarginY = 0

    private var touchDownX = 0f
    private var touchDownY = 0f
    private var touchDownTime = 0L
    /**
     * DOWN stores the start time, raw position, margins and size that onTouchEvent later measures
     * from. MOVE intercepts only when both axes pass 5dp, so taps on the handles still reach them.
     * A 6dp-right, 2dp-down move is not intercepted.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownTime = System.currentTimeMillis()
                touchDownX = ev.rawX
                touchDownY = ev.rawY

                val editorLp = layoutParams as LayoutParams
                downMarginX = editorLp.leftMargin
                downMarginY = editorLp.topMargin

                downWidth = editorLp.width
                downHeight = editorLp.height
            }

            MotionEvent.ACTION_MOVE -> {
                val xOffset = ev.rawX - touchDownX
                val yOffset = ev.rawY - touchDownY
                return abs(xOffset) > THREASHOLD.dp && abs(yOffset) > THREASHOLD.dp
            }
        }
        return false
    }

    /**
     * Margins come from label.x/y times the parent-to-base ratio. With x = 100, base width 500 and
     * parent 1000, leftMargin becomes 200. Without a parent or base width, the raw coordinates are
     * used.
     */
    private fun move() {
        (layoutParams as? LayoutParams)?.also { editorLp ->
            if (parentWidth > 0 && label.baseWidth > 0) {
                if (parentWidth > 0) {
                    try {
                        editorLp.leftMargin =
                            (label.x * (parentWidth / label.baseWidth * 1.0)).toInt()
                        editorLp.topMargin =
                            (label.y * (parentHeight / label.baseHeight * 1.0)).toInt()
                    }catch (e:Exception){
                        editorLp.leftMargin =
                            (label.x)
                        editorLp.topMargin =
                            (label.y)
                    }
                }

            }else{
                editorLp.leftMargin =
                    (label.x )
                editorLp.topMargin =
                    (label.y)
            }
            // Reassigning the params makes the new margins take effect.
            layoutParams = editorLp
        }
        if (visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
        }
    }

    /**
     * Both dimensions are scaled by the width ratio, which keeps the aspect. They are then clamped
     * to at least 120x60dp, applied to the layout params, and the text is refitted.
     */
    private fun resize() {
        if (label.baseWidth>0 && parentWidth>0) {
            label.width = (label.width * (parentWidth / label.baseWidth * 1.0)).toInt()
            label.height = (label.height * (parentWidth / label.baseWidth * 1.0)).toInt()
        }
        if (label.width < DEFAULT_WIDTH.dp) {
            label.width = DEFAULT_WIDTH.dp
        }

        if (label.height < DEFAULT_HEIGHT.dp) {
            label.height = DEFAULT_HEIGHT.dp
        }
        (layoutParams as? LayoutParams)?.also { editorLp ->
            editorLp.width = label.width
            editorLp.height = label.height
            layoutParams = editorLp
        }
        if (visibility == View.INVISIBLE) {
            visibility = View.VISIBLE
        }
        adjust()
    }

    /**
     * 根据控件大小调整字体大小
     */
    private fun adjust() {
        textView.invalidate()
        val sourceText = textView.text.toString()
        if (sourceText.isEmpty()) return
        // Skips any pass made while the view text and model text disagree.
        if (sourceText != label.textContent) return
        val lines = mutableListOf<String>().apply {
            sourceText.split("\n").forEach {
                it.split("\r\n").forEach { subText ->
                    add(subText)
                }
            }
        }
        val lineCount = lines.size
        val longestText = mutableListOf<String>().apply {
            sourceText.split("\n").forEach {
                it.split("\r\n").forEach { subText ->
                    add(subText)
                }
            }
        }.maxByOrNull {
            it.length
        }
        longestText?.also { longest ->
            val paint = textView.paint
            val textSize = paint.measureText(longest)

            // 字体过大调小
            if (textSize > textView.width * 0.9 ||
                (textView.lineHeight + 3.dp) * lineCount + textView.paddingTop + textView.paddingBottom > textView.height * 0.9
            ) {
                paint.textSize = paint.textSize - 1
                if (paint.textSize < 10.sp) paint.textSize = 10.sp.toFloat()
                label.textSize = paint.textSize
                // Stops rescheduling once the 10sp floor is reached.
                if (paint.textSize > 10.sp) postDelayed({ adjust() }, 16)
            }
            // 字体过小调大,80%看看
            else if (textSize < textView.width * 0.8
                && (lineCount) * (textView.lineHeight + 3.dp) + textView.paddingTop + textView.paddingBottom < textView.height * 0.8
            ) {
                paint.textSize = paint.textSize + 1
                label.textSize = paint.textSize
                postDelayed({ adjust() }, 16)
            }
        }
    }

    /**
     * MOVE sets the position to the starting margin plus the raw pointer delta, clamps it at 0 on
     * the left and top, and applies it through move. UP or CANCEL within 5dp on both axes and
     * under 500ms counts as a tap and runs the click listener. Returning true keeps the rest of
     * the gesture coming here.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                label.x = downMarginX + (ev.rawX.toInt() - touchDownX.toInt())
                label.y = downMarginY + (ev.rawY.toInt() - touchDownY.toInt())
                if (label.x < 0) {
                    label.x = 0
                }
                if (label.y < 0) {
                    label.y = 0
                }
                move()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val xOffset = ev.rawX - touchDownX
                val yOffset = ev.rawY - touchDownY
                val timeOffset = System.currentTimeMillis() - touchDownTime
                if (abs(xOffset) < THREASHOLD.dp && abs(yOffset) < THREASHOLD.dp && timeOffset < 500) {
                    performClick()
                }
            }
        }
        return true
    }

    /**
     * Updates both the visible color and the stored one.
     */
    fun changeColor(color: Int) {
        textView.setTextColor(color)
        label.textColor = color
    }

    /**
     * 手动修改文本内容
     */
    fun changeText(text: String) {
        textView.text = text
        label.textContent= text
    }

    /**
     * Besides swapping the background and showing or hiding the three handles, the stored flag
     * decides what a click does.
     */
    fun onFocused(focused: Boolean) {
        this.focused = focused
        if (focused) {
            textView.setBackgroundResource(R.drawable.shape_label_bg_selected)
            deleteIv.visibility = View.VISIBLE
            editIv.visibility = View.VISIBLE
            sizeIv.visibility = View.VISIBLE
        } else {
            textView.setBackgroundResource(R.drawable.shape_label_bg_normal)
            deleteIv.visibility = View.GONE
            editIv.visibility = View.GONE
            sizeIv.visibility = View.GONE
        }
    }

    /**
     * Sizes are in dp and converted at use. THREASHOLD is the slop, in dp, separating taps from
     * drags.
     */
    companion object {
        const val DEFAULT_WIDTH = 120
        const val DEFAULT_HEIGHT = 60
        const val ICON_SIZE = 20
        const val EDITOR_PADDING = 10
        const val ICON_PADDING = 5
        const val THREASHOLD = 5
    }

    /**
     * Each callback receives the Label this view was built with.
     */
    interface Listener {
        fun onClickLabel(label: Label)

        fun onEditLabel(label: Label)

        fun onDeleteLabel(label: Label)
    }

}
