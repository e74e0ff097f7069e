/*
 * Holds one record decoded from JSON by Gson as a read-only data class. No property has
 * @SerializedName, so each JSON key must match a property name exactly, including the mixed
 * camelCase and snake_case spellings such as publishDetailsID beside publish_details_id.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class TaskDetailQuesionModel(
    @Expose
    val answerRightPersonPercent: String?,
    @Expose
    val answerWrongPerson: String?,
    @Expose
    val publishDetailsID: String?,
    @Expose
    val answerSubjectiveRightPersonNum: Int?,
    @Expose
    val answerWrongPersonNum: Int?,
    @Expose
    val answerAPersonPercent: String?,
    @Expose
    val answerEPerson: String?,
    @Expose
    val answerCPersonPercent: String?,
    @Expose
    val type: String?,
    @Expose
    val dtitle: String?,
    @Expose
    val answerBPersonPercent: String?,
    @Expose
    val answerCPerson: String?,
    @Expose
    val answerSubjectiveRightPersonPercent: String?,
    @Expose
    val answerRightPersonNum: Int?,
    @Expose
    val answerAPersonNum: Int?,
    @Expose
    val answerDPersonNum: Int?,
    @Expose
    val answerSubjectiveWrongPerson: String?,
    @Expose
    val answerFPerson: String?,
    @Expose
    val publish_id: String?,
    @Expose
    val answerCPersonNum: Int?,
    @Expose
    val answerAPerson: String?,
    @Expose
    val publish_details_id: String?,
    @Expose
    val sort: String?,
    @Expose
    val answerDPerson: String?,
    @Expose
    val analysis: String?,
    @Expose
    val answerFPersonNum: Int?,
    @Expose
    val exercise_type: String?,
    @Expose
    val file_size: String?,
    @Expose
    val answerBPersonNum: Int?,
    @Expose
    val answerFPersonPercent: String?,
    @Expose
    val answerRightPerson: String?,
    @Expose
    val answer: String?,
    @Expose
    val answerDPersonPercent: String?,
    @Expose
    val answerEPersonPercent: String?,
    @Expose
    val answerWrongPersonPercent: String?,
    @Expose
    val answerEPersonNum: Int?,
    @Expose
    val wrongPerson: Int?,
    @Expose
    val answerBPerson: String?
)
