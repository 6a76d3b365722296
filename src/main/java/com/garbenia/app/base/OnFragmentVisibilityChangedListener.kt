/*
 * Callback that receives a fragment's new visibility as one Boolean flag.
 */
package com.garbenia.app.base

interface OnFragmentVisibilityChangedListener {
    fun onFragmentVisibilityChanged(visible: Boolean)
}
