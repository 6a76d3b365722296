/*
 * Implements TextWatcher by forwarding each of its three callbacks to an optional lambda, so
 * callers set only the ones they need. A callback with no lambda set does nothing.
 */
package com.garbenia.app.extension

import android.text.Editable
import android.text.TextWatcher

class JTextWatcher : TextWatcher {
    private var _beforeTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var _onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var _afterTextChanged: ((Editable) -> Unit)? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        _beforeTextChanged?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        _onTextChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
        _afterTextChanged?.invoke(s)
    }

    /**
     * Calling a setter again replaces the earlier lambda, so only one listener per callback is
     * kept.
     */
    fun beforeTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        _beforeTextChanged = listener
    }

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        _onTextChanged = listener
    }

    fun afterChanged(listener: (Editable) -> Unit) {
        _afterTextChanged = listener
    }
}
