/*
 * Gson-mapped pair of an update value and a message, both reassignable.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class TaskYanchang (
    @Expose var update: String,
    @Expose var msg: String
)
