/*
 * Carries a student's finished-assignment record parsed by Gson: the submitted file's metadata,
 * review URL, teacher comment, score, error counts and the per-question answer list. Every field
 * is nullable, so JSON keys that are absent simply leave nulls.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TaskWanChakanModel (
	@Expose
	val AnswerFile: String?,
	@Expose
	val ReviewURL: String?,
	@Expose
	var Teacher_Comment: String?,
	@Expose
	@SerializedName("Subjective_ErrorNo") val subjective_ErrorNo: String?,
	@Expose
	val AnswerFileName: String?,
	@Expose
	@SerializedName("Publish_ID") val publish_ID: String?,
	@Expose
	val AnswerFileSuffix: String?,
	@Expose
	val Student_Score: String?,
	@Expose
	@SerializedName("AnswerURL") val answerURL: String?,
	@Expose
	val AnswerPreviewFile: String?,
	@Expose
	val AnswerFileSize: String?,
	@Expose
	@SerializedName("Student_ID") val student_ID: String?,
	@Expose
	@SerializedName("Student_Name") val student_Name: String?,
	@Expose
	@SerializedName("ErrorNo") val errorNo: String?,
	@Expose
	val AnswerFileType: String?,
	@Expose
	var finishStatus: String?,
	@Expose
	val quest_total: String?,
	@Expose
	@SerializedName("AnswerList") val answerList: List<TaskStuDananModel>?
) : Serializable
