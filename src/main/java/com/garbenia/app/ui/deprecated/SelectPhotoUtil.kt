package com.garbenia.app.ui.deprecated

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.garbenia.app.base.BaseActivity
import com.yalantis.ucrop.UCrop

import java.io.File

/**
 * Turns a photo picked for REQUEST_CODE_PICK into a file for onResult, cropped first with UCrop
 * when crop is set. The host forwards its results and permission answers here.
 */
@Deprecated("老的页面")
class SelectPhotoUtil(private val activity: BaseActivity, private val crop: Boolean, private val onResult: OnResult) {

    interface OnResult {
        fun onResultFile(file: File)
    }

    companion object {
        const val REQUEST_CODE_PICK = 301
    }

    /**
     * This helper asks for no permission itself, so no answer concerns it.
     */
    fun attrRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    fun attachToActivityForResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CODE_PICK -> {
                val uri = data.data ?: return
                val file = File(activity.cacheDir, "select_photo_${System.currentTimeMillis()}.jpg")
                if (crop) {
                    UCrop.of(uri, Uri.fromFile(file)).start(activity)
                } else {
                    activity.contentResolver.openInputStream(uri)?.use { input ->
                        file.outputStream().use { input.copyTo(it) }
                    }
                    onResult.onResultFile(file)
                }
            }
            UCrop.REQUEST_CROP -> UCrop.getOutput(data)?.path?.let { onResult.onResultFile(File(it)) }
        }
    }
}
