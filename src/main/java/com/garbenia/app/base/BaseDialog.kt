/*
 * Wraps Dialog with a default style and an abstract Builder whose subclasses supply a layout and a
 * setup hook. Constructing a Builder at once creates the BaseDialog, sets its content from layout,
 * then hands it to initDialog.
 */
package com.garbenia.app.base

import android.app.Dialog
import android.content.Context
import android.view.View
import com.garbenia.app.R

class BaseDialog : Dialog {
    /**
     * Falls back to R.style.BaseDialogStyle when no theme is given.
     */
    constructor(context: Context) : this(context, R.style.BaseDialogStyle)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * @param theme style of the dialog; 0 uses the default dialog style.
     */
    abstract class Builder(protected var context: Context, private var theme: Int) {
        //start: Just for internal use. Do not touch me
        lateinit var dialog: BaseDialog

        constructor(context: Context) : this(context, 0)

        init {
            initialize()
        }

        private fun initialize() {
            dialog = if (theme == 0) BaseDialog(context) else BaseDialog(context, theme)
            // layout may be a layout resource id or a View; any other type throws
            // IllegalArgumentException.
            when (layout) {
                is Int -> dialog.setContentView(layout as Int)
                is View -> dialog.setContentView(layout as View)
                else -> throw IllegalArgumentException("layout must be a layout id or view! ")
            }
            initDialog(dialog)
        }

        abstract val layout: Any

        abstract fun initDialog(dialog: BaseDialog)
    }
}
