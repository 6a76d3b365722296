/*
 * Shows a confirm popup through the XPopup builder, capped at 280 dp wide, with a title, body text
 * and two buttons whose taps go to the given listeners. The title and button labels have default
 * strings.
 */
package com.garbenia.app.utils.version

import android.content.Context
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import org.jetbrains.anko.dip

object HDialog {


    fun newVersionDialog(context: Context,
                  content: String,
                  title: String = "温馨提示",
                  cancelBtnText: String = "取消",
                  confirmBtnText: String = "确定",
                  confirmListener: OnConfirmListener?,
                  cancelListener: OnCancelListener?) {

        // dip converts 280 dp to pixels for the screen density, so the width cap scales with
        // density. The popup is built and shown in one chain, and no reference to it is kept.
        XPopup.Builder(context)
                .maxWidth(context.dip(280))
                .asConfirm(
                        title, content,
                        cancelBtnText, confirmBtnText,
                        confirmListener, cancelListener, false
                ).show()
    }


}
