/*
 * Holds one task entry as read from JSON by Gson. Each constructor property maps to the JSON key
 * with the same spelling. Every field carries Expose, so all of them stay in when Gson is built to
 * skip fields without it. The three person counts are Int, while the times, IDs, flags and week
 * day stay as strings.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * The field: target puts Expose on the backing field that Gson reads by reflection. With no
 * SerializedName, a key must match the property name exactly, case included, so "title" would not
 * fill Title. As a data class, its equals, hashCode and copy cover all 24 properties.
 */
data class TaskItemModel (@field:Expose
                          val Class_Name: String,
                          @field:Expose
                          val Class_ID: String,
                          @field:Expose
                          val Description: String,
                          @field:Expose
                          val EndTime: String,
                          @field:Expose
                          val Submit_Person_Count: Int,
                          @field:Expose
                          val CreateTime: String,
                          @field:Expose
                          val Teacher_ID: String,
                          @field:Expose
                          val StartTime: String,
                          @field:Expose
                          val U_Avatar: String,
                          @field:Expose
                          val New_Uid: String,
                          @field:Expose
                          val Title: String,
                          @field:Expose
                          val Course_Name: String,
                          @field:Expose
                          val Time_To: String,
                          @field:Expose
                          val Course_ID: String,
                          @field:Expose
                          val Teacher_Name: String,
                          @field:Expose
                          val Time_From: String,
                          @field:Expose
                          val WeekDay: String,
                          @field:Expose
                          val Teacher_Sex: String,
                          @field:Expose
                          val StartStatus: String,
                          @field:Expose
                          val Teacher_Photo: String,
                          @field:Expose
                          val Finish_Person_Count: Int,
                          @field:Expose
                          val EffectiveFlag: String,
                          @field:Expose
                          val UpdateTime: String,
                          @field:Expose
                          val Unsubmit_Person_Count: Int){
}
