/*
 * A Gson-mapped response that holds a single integer update field.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class TongzhiDeleteModel(
    @Expose
    val update: Int
)
