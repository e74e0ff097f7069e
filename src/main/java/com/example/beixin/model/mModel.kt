/*
 * Wraps a single nullable, mutable code string that Gson fills from JSON.
 */
package com.example.beixin.model

import com.google.gson.annotations.Expose

data class mModel(
    @Expose
    var code: String?
)
