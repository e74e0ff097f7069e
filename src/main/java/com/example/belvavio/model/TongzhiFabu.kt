/*
 * A Gson-mapped response that pairs a string update value with a message.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class TongzhiFabu(
        @Expose
        val update: String,
        @Expose
        val message: String
)
