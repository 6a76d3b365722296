/*
 * Builds the institution screens' pop-up dialogs and returns them unshown, so callers call show()
 * themselves. Each function inflates its layout with no parent, fills its text and image, wires
 * its buttons and wraps the view with an AlertDialog builder. Buttons that only close a dialog
 * dismiss it here, while buttons that act get the caller's listener. The teacher-delete dialog
 * takes its texts from two top-level variables, which settitletext and settiptext must set before
 * that dialog is shown.
 */
package com.garbenia.app.ui.institutions

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R

/**
 * Back presses and outside taps do not close this dialog, and its button runs only the caller's
 * listener, so closing it is left to that listener.
 */
fun applystateDialog(context : Context,msg : String, source : Int, onclicklisen: View.OnClickListener): Dialog {
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setCancelable(false)
    val bindingview = LayoutInflater.from(context).inflate(R.layout.dialog_instiution_applystate, null)
    var text = bindingview.findViewById<TextView>(R.id.dialog_insitution_applystate_text)
    var button = bindingview.findViewById<Button>(R.id.dialog_insitution_applystate_button)
    var img = bindingview.findViewById<ImageView>(R.id.dialog_insitution_applystate_img)

    text.text = msg
    img.setImageResource(source)

    button.setOnClickListener(onclicklisen)

    alertDialogBuilder.setView(bindingview)

    return  alertDialogBuilder.create()
}

fun downloadDialog(context: Context, msg: String, source: Int): Dialog {
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setCancelable(true)
    val bindingview = LayoutInflater.from(context).inflate(R.layout.dialog_filedown, null)
    val text = bindingview.findViewById<TextView>(R.id.dialog_filedown_text)
    val button = bindingview.findViewById<Button>(R.id.dialog_filedown_button)
    val img = bindingview.findViewById<ImageView>(R.id.dialog_filedown_img)

    text.text = msg
    img.setImageResource(source)


    alertDialogBuilder.setView(bindingview)
    // The dialog is created before its button is wired because the click handler needs this
    // instance to dismiss it.
    var alertDialog = alertDialogBuilder.create()
    button.setOnClickListener { alertDialog.dismiss() }

    return alertDialog
}

fun deletTeacherDialog(context: Context, onclicklisen: View.OnClickListener): Dialog {
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setCancelable(false)
    val bindingview = LayoutInflater.from(context).inflate(R.layout.dialog_institution_managedelet, null)
    alertDialogBuilder.setView(bindingview)
    var alertDialog = alertDialogBuilder.create()
    var titletext = bindingview.findViewById<TextView>(R.id.dialog_institution_manage_delet_titletext)
    var tiptext = bindingview.findViewById<TextView>(R.id.dialog_institution_manage_delet_tiptext)
    var canelbutton = bindingview.findViewById<Button>(R.id.dialog_institution_manage_delet_canelbutton)
    var deletbutton = bindingview.findViewById<Button>(R.id.dialog_institution_manage_delet_deletbutton)
    // The texts are read from titleText and tipText each time the dialog appears, not when it is
    // built, so the same dialog can show new texts if the setters run before the next show().
    alertDialog.setOnShowListener(object : DialogInterface.OnShowListener {
        override fun onShow(p0: DialogInterface?) {
            titletext.text = titleText
            tiptext.text = tipText
        }

    })
    canelbutton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(p0: View?) {
            alertDialog.dismiss()
        }
    })
    deletbutton.setOnClickListener(onclicklisen)

    return alertDialog
}

fun deletPhotoDialog(context: Context, onclicklisen: View.OnClickListener): Dialog {
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setCancelable(false)
    val bindingview = LayoutInflater.from(context).inflate(R.layout.dialog_institution_photodelet, null)
    alertDialogBuilder.setView(bindingview)
    var alertDialog = alertDialogBuilder.create()

    var canelbutton= bindingview.findViewById<Button>(R.id.dialog_insitution_photodelet_cannelbutton)
    var deletbutton = bindingview.findViewById<Button>(R.id.dialog_insitution_photodelet_deletbutton)
    var replacebutton = bindingview.findViewById<Button>(R.id.dialog_insitution_photoreplace_replacebutton)
    canelbutton.setOnClickListener(object: View.OnClickListener{
        override fun onClick(p0: View?) {
            alertDialog.dismiss()
        }

    })
    // Delete and replace share one listener, which receives the clicked view and can tell the two
    // apart by id.
    deletbutton.setOnClickListener(onclicklisen)
    replacebutton.setOnClickListener(onclicklisen)

    return alertDialog
}


/**
 * These are shared across the process and read by deletTeacherDialog's show listener, so a later
 * set changes what every such dialog shows next.
 */
var titleText : String = ""
var tipText : String = ""
fun settitletext(t : String) {
    titleText = t
}
fun settiptext(t : String) {
    tipText = t
}
