/*
 * Describes an institution profile and the services it offers; every property has a default, so an
 * empty instance needs no arguments.
 */
package com.garbenia.app.model

/**
 * id defaults to 0 and the nullable strings default to empty text rather than null, while service
 * is non-null and starts as an empty mutable list.
 */
data class InstitutionAddprofileMsg( var id: Int? = 0,
                                     var name: String? = "",
                                     var profile: String? = "",
                                     var avatar: String? = "",
                                     var address: String? = "",
                                     var service :ArrayList<ServiceMsg> = arrayListOf() )
