/*
 * Holds one resource record from JSON that Gson reads, with catalog, class, course and teacher IDs
 * plus creator and update details, all as nullable strings.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class FinderItemModel(
        @Expose val Catalog_ID: String?,
        @Expose val Class_ID: String?,
        @Expose val Resource_ID: String?,
        @Expose val Resource_Title: String?,
        @Expose val UpdateUID: String?,
        @Expose val CreateTime: String?,
        @Expose val Teacher_ID: String?,
        @Expose val CreateUID: String?,
        @Expose val UpdateTime: String?,
        @Expose val Resource_Description: String?,
        @Expose val CreateName: String?,
        @Expose val Resource_Type: String?,
        @Expose val Course_ID: String?

)
