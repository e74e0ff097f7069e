/*
 * One exercise question: fields marked @Expose, which a Gson built to honour that mark will read
 * and write, plus local state for options, checked and finished flags and question type. It is
 * Serializable so whole objects can go through Java object serialization.
 */
package com.example.belvavio.model

import com.example.belvavio.common.CommonString
import com.google.gson.annotations.Expose
import java.io.Serializable

data class KechengQuestionModel(
    @Expose var studentanswer: String,
    @Expose var rightorwrong: String,
    @Expose var analysis: String,
    @Expose var type: String,
    @Expose var answer: String,
    @Expose var publish_details_id: String,
    @Expose var exercise_type: String,
    @Expose var publish_id: String,
    @Expose var sort: String,
    @Expose var dtitle: String,
    @Expose var option_item: Int,
    var optionList: MutableList<KeguanOpitonModel> = mutableListOf(),
    var isChecked: Boolean = false,
    var isFinish: Boolean = false,
    var questionType: CommonString.QuestionType
) : Serializable
