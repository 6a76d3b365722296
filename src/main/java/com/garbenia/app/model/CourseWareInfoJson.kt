/*
 * Response wrapper whose data defaults to an empty CourseWareInfo rather than null.
 */
package com.garbenia.app.model

import com.pellara.model.BaseResult

class CourseWareInfoJson : BaseResult() {
    var data: CourseWareInfo = CourseWareInfo()

}
