/*
 * Builds a reusable list row from a constraint layout. It inflates a fixed child layout and then
 * reads XML attributes to set the divider lines, left and right text, an icon, an arrow, a
 * drop-down mark and an editable right field. Every constructor ends in the three-argument one,
 * which calls loadStyleAttributes. Child views must be found before any setter runs. The public
 * setters change the same state later, and most of them toggle visibility and request a layout.
 * onMeasure fixes the height to 51 dp when the height spec is AT_MOST.
 */
package com.garbenia.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garbenia.app.R
import com.garbenia.dp2px

class CommonItemView : android.support.constraint.ConstraintLayout {

    /**
     * Values of the itemStyle attribute compared in setItemStyle. They are instance vals, not
     * constants, so they exist only on an instance.
     */
    val STYLE_BOTH_LINE = 0
    val STYLE_TOP_LINE = 1
    val STYLE_BOTTOM_LINE = 2
    val NONE = 3

    lateinit var mLeftTextView: TextView
    lateinit var mRightTextView: TextView
    lateinit var mBottomLine: View
    lateinit var mTopLine: View
    lateinit var mIconView: ImageView
    lateinit var mArrowView: ImageView
    lateinit var mProgressBar: View
    lateinit var mRightTextEditView: EditText
    var mCanclick = false
    var mCanEdit = false
    var mCanChoose = false
    /**
     * Nullable, but setItemStyle always writes a non-null Int during construction.
     */
    var mItemStyle: Int? = STYLE_BOTH_LINE
    /**
     * Both shorter constructors chain down with null attrs and defStyleAttr 0, so attribute
     * loading runs exactly once.
     */
    constructor(context: Context?) : this (context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this (context, attrs, 0)

   constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
       loadStyleAttributes(attrs, defStyleAttr)
    }

    @SuppressLint("ResourceType")
    protected fun loadStyleAttributes(attrs : AttributeSet?, defStyleAttr: Int) {
        // Inflating with this as root attaches the children directly. The findViewById calls below
        // depend on it, and so does every setter that reads the lateinit views.
        setBackgroundResource(R.drawable.item_listview_selector)
        View.inflate(context, R.layout.layout_item_view, this)
        mTopLine = findViewById(R.id.item_top_line)
        mBottomLine = findViewById(R.id.item_bottom_line)
        mLeftTextView = findViewById(R.id.item_left_text)
        mRightTextView = findViewById(R.id.item_right_text)
        mIconView = findViewById(R.id.item_icon)
        mArrowView = findViewById(R.id.item_arrow)
        mRightTextEditView = findViewById(R.id.item_right_text_edit)
        mProgressBar = findViewById(R.id.item_progressBar)
        // The attributes resolve against defStyleAttr, with no default style resource (0).
        val a = context.theme.obtainStyledAttributes(
                attrs, R.styleable.CommonItemView, defStyleAttr, 0)
        setBottomLineMargin(
            a.getDimensionPixelSize(R.styleable.CommonItemView_bottomLineMarginStart, 0),
            a.getDimensionPixelSize(R.styleable.CommonItemView_bottomLineMarginEnd, 0))
        setTopLineMargin(
            a.getDimensionPixelSize(R.styleable.CommonItemView_topLineMarginStart, 0),
            a.getDimensionPixelSize(R.styleable.CommonItemView_topLineMarginEnd, 0))
        setItemStyle(a.getInt(R.styleable.CommonItemView_itemStyle, STYLE_BOTH_LINE))
        setCanClick(a.getBoolean(R.styleable.CommonItemView_canClick, false))
        // The input type is only applied when the row is editable, defaulting to TYPE_CLASS_TEXT.
        // It is set before setCanEdit shows the field.
        val canEdit = a.getBoolean(R.styleable.CommonItemView_canEdit, false)
        if (canEdit)
            mRightTextEditView.inputType = a.getInt(R.styleable.CommonItemView_contextEditType, InputType.TYPE_CLASS_TEXT)
        setCanEdit(canEdit)
        setCanChoose(a.getBoolean(R.styleable.CommonItemView_canChoose, false))
        // Absent strings become empty text rather than null.
        setLeftText(a.getString(R.styleable.CommonItemView_leftText) ?: "")
        setRightText(a.getString(R.styleable.CommonItemView_rightText) ?: "")
        // This runs after setCanEdit, so the rightTextColor attribute (default black) replaces the
        // common_black that setCanEdit(false) applies.
        setRightTextColor(a.getColor(R.styleable.CommonItemView_rightTextColor, Color.BLACK))
        mLeftTextView.setTextColor(a.getColor(R.styleable.CommonItemView_leftTextColor, Color.BLACK))
        setHint(a.getString(R.styleable.CommonItemView_contentHint) ?: "")
        // A missing iconSrc yields 0, which hides the icon.
        setIconRes(a.getResourceId(R.styleable.CommonItemView_iconSrc, 0))
        // getDimension returns pixels. A size of 0 or less leaves the layout's own text size in
        // place.
        val leftTextSize = a.getDimension(R.styleable.CommonItemView_leftTextSize, 0F)
        if (leftTextSize > 0) setLeftTextSize(leftTextSize)
        // Recycling must come after the last read from a.
        a.recycle()
    }

    /**
     * A value outside 0–3, say 7, is stored but leaves both lines' visibility as it was.
     */
    fun setItemStyle(itemStyle: Int) {
        mItemStyle = itemStyle
        if (mItemStyle == STYLE_BOTH_LINE){
            mTopLine.visibility = View.VISIBLE
            mBottomLine.visibility = View.VISIBLE
        }else if (mItemStyle == STYLE_TOP_LINE){
            mTopLine.visibility = View.VISIBLE
            mBottomLine.visibility = View.GONE
        }else if (mItemStyle == STYLE_BOTTOM_LINE){
            mTopLine.visibility = View.GONE
            mBottomLine.visibility = View.VISIBLE
        }else if (mItemStyle != null && mItemStyle == NONE){
            mTopLine.visibility = View.GONE
            mBottomLine.visibility = View.GONE
        }
        requestLayout()
    }

    fun setCanClick(canClick : Boolean) {
        mCanclick = canClick
        if (mCanclick) {
            mArrowView.visibility = View.VISIBLE
        }else {
            mArrowView.visibility = View.GONE
        }
        requestLayout()
    }

    /**
     * Exactly one of the edit field and the plain right text is visible. Turning editing off
     * resets the text colour to common_black, so call setRightTextColor afterwards to keep a
     * custom colour.
     */
    fun setCanEdit(canEdit : Boolean) {
        mCanEdit = canEdit
        if (mCanEdit) {
            mRightTextEditView.visibility = View.VISIBLE
            mRightTextView.visibility = View.GONE
        }else {
            mRightTextEditView.visibility = View.GONE
            mRightTextView.visibility = View.VISIBLE
            mRightTextView.setTextColor(ContextCompat.getColor(context, R.color.common_black))
        }
        requestLayout()
    }

    /**
     * The arrow-down drawable sits at the end of the right text. Passing false clears all compound
     * drawables, including any set elsewhere.
     */
    fun setCanChoose(canChoose: Boolean) {
        mCanChoose = canChoose
        if (mCanChoose) {
            mRightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(context, R.drawable.ic_arrow_down), null)
        } else {
            mRightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        requestLayout()
    }

    fun setLeftText(text: CharSequence) {
        mLeftTextView.text = text
    }

    private fun setLeftTextSize(size : Float) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value from getDimension.
        mLeftTextView.setTextSize(0, size)
    }

    fun setLeftText(stringRes: Int) {
        mLeftTextView.text = context.getString(stringRes)
    }

    /**
     * Gravity defaults to LEFT on each call. The string-resource overload leaves gravity
     * unchanged.
     */
    fun setRightText(text: CharSequence, gravity: Int = Gravity.LEFT) {
        mRightTextView.text = text
        mRightTextView.gravity = gravity
    }

    fun setRightText(stringRes: Int) {
        mRightTextView.text = context.getString(stringRes)
    }

    fun setRightTextColor(color: Int) {
        mRightTextView.setTextColor(color)
    }

    fun getRightTextView(): TextView {
        return mRightTextView
    }

    /**
     * A null drawable hides the icon instead of clearing it, so the last image stays set.
     */
    fun setIconDrawable(drawable: Drawable?) {
        if (drawable != null) {
            mIconView.visibility = View.VISIBLE
            mIconView.setImageDrawable(drawable)
        } else {
            mIconView.visibility = View.GONE
        }
    }

    fun getRightEditTextView(): EditText {
        return mRightTextEditView
    }

    /**
     * Hints apply only to the edit field, not to the plain right text.
     */
    fun setHint(text: String) {
        mRightTextEditView.hint = text
    }
    fun setHint(stringRes: Int) {
        mRightTextEditView.hint = context.getString(stringRes)
    }

    /**
     * Resource id 0 hides the icon, which matches the attribute default.
     */
    fun setIconRes(drawableRes: Int) {
        if (drawableRes != 0) {
            mIconView.visibility = View.VISIBLE
            mIconView.setImageResource(drawableRes)
        } else {
            mIconView.visibility = View.GONE
        }
    }

    /**
     * The existing params are changed in place and no layout is requested, so new margins show on
     * the next layout pass. The cast requires the line to be a direct child of this
     * ConstraintLayout.
     */
    fun setBottomLineMargin(start: Int, end: Int) {
        val layoutParams = mBottomLine.layoutParams as LayoutParams
        layoutParams.leftMargin = start
        layoutParams.rightMargin = end
    }

    fun setTopLineMargin(start: Int, end: Int) {
        val layoutParams = mTopLine.layoutParams as LayoutParams
        layoutParams.leftMargin = start
        layoutParams.rightMargin = end
    }

    /**
     * super measures the children against the original spec first. Only an AT_MOST height, as with
     * wrap_content, is then replaced by 51 dp converted through dp2px. EXACTLY and UNSPECIFIED
     * keep the measured height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val specModeHeight = MeasureSpec.getMode(heightMeasureSpec)

        if (specModeHeight == MeasureSpec.AT_MOST) {
            setMeasuredDimension(measuredWidth, dp2px(context, 51f))
        }
    }

    /**
     * This only toggles the progress view. The texts and arrow keep their state.
     */
    fun setLoading(b: Boolean) {
        mProgressBar.visibility = if (b) View.VISIBLE else View.GONE
    }

}
