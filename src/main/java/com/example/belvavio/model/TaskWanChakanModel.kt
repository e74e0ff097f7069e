package com.example.belvavio.model

import com.google.gson.annotations.Expose

import java.io.Serializable

/**
 * Serializable, so the whole record, AnswerList included, can be passed as one object. Every field
 * is nullable and numeric values such as Student_Score stay strings. Only Teacher_Comment and
 * finishStatus can be changed after construction.
 */
data class TaskWanChakanModel (
	@Expose
	val AnswerFile: String?,
	@Expose
	val ReviewURL: String?,
	@Expose
	var Teacher_Comment: String?,
	@Expose
	val Subjective_ErrorNo: String?,
	@Expose
	val AnswerFileName: String?,
	@Expose
	val Publish_ID: String?,
	@Expose
	val AnswerFileSuffix: String?,
	@Expose
	val Student_Score: String?,
	@Expose
	val AnswerURL: String?,
	@Expose
	val AnswerPreviewFile: String?,
	@Expose
	val AnswerFileSize: String?,
	@Expose
	val Student_ID: String?,
	@Expose
	val Student_Name: String?,
	@Expose
	val ErrorNo: String?,
	@Expose
	val AnswerFileType: String?,
	@Expose
	var finishStatus: String?,
	@Expose
	val quest_total: String?,
	@Expose
	val AnswerList: List<TaskStuDananModel>?
) : Serializable
