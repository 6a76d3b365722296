/*
 * Response with no fields beyond those inherited from BaseResult.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.model.base.BaseResult;

public class ObtTeacherJson extends BaseResult {
}
