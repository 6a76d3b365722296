/*
 * Holds an access and refresh token plus optional profile fields; only the two tokens are
 * required.
 */
package com.pellara.model

data class UserInfo(
    var access_token: String,
    var refresh_token: String,
    private var id: Int = 0,
    var name: String? = null,
    var email: String? = null,
    var email_verified_at: Any? = null,
    var created_at: String? = null,
    var updated_at: String? = null,
    var phone: String? = null,
    var roles: MutableList<String>? = null
)
