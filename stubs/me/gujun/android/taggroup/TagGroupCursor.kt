// Bridges TagGroup.setCursorVisible, which the served taggroup 1.4 (me.gujun.android.taggroup) lacks:
// shows or hides the text cursor of the group's tags, of which only the input tag is editable.
package me.gujun.android.taggroup

import android.widget.TextView

fun TagGroup.setCursorVisible(visible: Boolean) {
    for (i in 0 until childCount) {
        (getChildAt(i) as? TextView)?.isCursorVisible = visible
    }
}
