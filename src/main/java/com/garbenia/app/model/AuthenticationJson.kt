/*
 * Response model extending BaseResult whose data carries one identity record: name, address, card
 * number, front and back card values, a checking code and timestamps.
 */
package com.garbenia.app.model

import com.pellara.model.BaseResult

data class AuthenticationJson(

        val data: Data

) : BaseResult()
{
    data class Data(
            val address: String,
            val card_back: String,
            val card_front: String,
            val card_number: String,
            val checking: Int,
            val created_at: String,
            val error_message: String,
            val id: Int,
            val truename: String,
            val updated_at: String
    )
}
