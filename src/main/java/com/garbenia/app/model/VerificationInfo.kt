/*
 * Holds token, phone, code, timestamps and id as non-null values, empty or zero by default.
 */
package com.garbenia.app.model

open class VerificationInfo {
    var token: String = ""
    var phone: String = ""
    var code: String = ""
    var updated_at: String = ""
    var created_at: String = ""
    var id: Int = 0

    /**
     * Quotes each string field.
     */
    override fun toString(): String {
        return "VerificationInfoJson(token='$token', phone='$phone', code='$code', updated_at='$updated_at', created_at='$created_at', id=$id)"
    }
}
