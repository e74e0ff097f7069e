/*
 * Holds one answer record whose five fields are all mutable strings.
 */
package com.example.belvavio.model

data class AnswerList(
    var Publish_Details_ID:String,
    var StudentAnswer:String,
    var RightOrWrong:String,
    var Sort:String,
    var Exercise_Type:String
    )
