/*
 * Wraps one area string, read by Gson when it filters on @Expose.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class AreaModel(
    @Expose
    val area : String)
