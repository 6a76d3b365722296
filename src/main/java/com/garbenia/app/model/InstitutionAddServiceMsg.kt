/*
 * A service record with id, name and timestamps; every field is nullable and has a default, so a
 * no-argument constructor exists.
 */
package com.garbenia.app.model

data class InstitutionAddServiceMsg(var id: Int? = 0,
                                    var name: String? = null,
                                    var created_at: String? = null,
                                    var updated_at: String? = null)
