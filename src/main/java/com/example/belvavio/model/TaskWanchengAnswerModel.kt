/*
 * Holds one answer entry of TaskWanchengModel's AnswerList and, being Serializable, travels along
 * with that list.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

import java.io.Serializable

data class TaskWanchengAnswerModel(
    @Expose val RightOrWrong: String?,
    @Expose val Sort: String?,
    @Expose val Publish_Details_ID: String?,
    @Expose val StudentAnswer: String?,
    @Expose val Exercise_Type: String?
): Serializable
