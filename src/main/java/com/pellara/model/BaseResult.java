package com.pellara.model;

/**
 * The same envelope as com.garbenia.app.model.base.BaseResult, under the name these models import.
 */
public class BaseResult extends com.garbenia.app.model.base.BaseResult {
}
