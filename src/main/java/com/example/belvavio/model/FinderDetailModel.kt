/*
 * Describes one resource: its course, catalog, class, resource and teacher ids, title,
 * description, type and report status, with its attachments held in details.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * details is the only non-nullable property, and every other property is a nullable String.
 */
data class FinderDetailModel(
    @Expose
    val Course_Code: String?,

    @Expose
    val Catalog_ID: String?,

    @Expose
    val Class_ID: String?,

    @Expose
    val Resource_ID: String?,

    @Expose
    val Resource_Title: String?,

    @Expose
    val Teacher_ID: String?,

    @Expose
    val Resource_Report_Status: String?,

    @Expose
    val details: List<FinderAttachmentModel>,

    @Expose
    val Resource_Description: String?,

    @Expose
    val Resource_Type: String?,

    @Expose
    val Course_ID: String?
)
