/*
 * Holds one shared, mutable list of teachers; getShared hands back this same object.
 */
package com.example.belvavio.data

import com.example.beixin.model.ChooseTeaModel

object TeacherListHolder {

    private var shared: TeacherListHolder? = null

    fun getShared(): TeacherListHolder {
        // lazily points at the single instance
        if (shared == null) {
            shared = TeacherListHolder
        }
        return shared!!
    }

    /**
     * Mutable and shared by every caller.
     */
    val teachers = mutableListOf<ChooseTeaModel>()

}
