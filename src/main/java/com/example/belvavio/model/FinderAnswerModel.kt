/*
 * Holds a nullable file URL and preview URL, both exposed to Gson.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class FinderAnswerModel(
    @Expose
    val file_url: String?,

    @Expose
    val preview_url: String?
)
