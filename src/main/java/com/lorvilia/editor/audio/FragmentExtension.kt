package com.lorvilia.editor.audio

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's root view; throws when it has none yet (before onCreateView or after
 * onDestroyView). android.support 28's Fragment lacks this member.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
