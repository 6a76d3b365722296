/*
 * Permission-denied callback that shows a failure toast, whatever permissions are passed.
 */
package com.garbenia.app.ui.institutions

import com.garbenia.app.utils.ToastUtils
import com.yanzhenjie.permission.Action

internal object InstitutionMaintainDataObtainImageAction : Action<List<String>>
{
    override fun onAction(permissions: List<String>?)
    {
        ToastUtils.show("获取权限失败")
    }
}
