/*
 * Carries a file URL, a preview URL and a publish type as Gson-exposed, reassignable strings.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class TaskList(
                @Expose
                var file_url: String,
                @Expose
                var preview_url: String,
                @Expose
                var publish_type: String
)
