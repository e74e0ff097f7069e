/*
 * Groups a nullable list of ChooseStuInModel students with mutable is_click, is_expand and num
 * fields.
 */
package com.example.belvavio.model

import java.io.Serializable

data class ChooseStuModel(var is_click : Boolean, var is_expand : Boolean, var num : Int , val classid : MutableList<ChooseStuInModel>? )
    : Serializable
