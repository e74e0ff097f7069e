/*
 * Describes one attachment listed in a FinderDetailModel's details: its file and preview URLs,
 * type, title, size, suffix and resource ids, all nullable.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class FinderAttachmentModel(
    @Expose
    val file_url: String?,

    @Expose
    val type: String?,

    @Expose
    val dtitle: String?,

    @Expose
    val file_size: String?,

    @Expose
    val file_preview_url: String?,

    @Expose
    val resource_id: String?,

    @Expose
    val file_suffix: String?,

    @Expose
    val resource_details_id: String?
)
