/*
 * Builds the contact tabs once, on first use of the object: latest, student and teacher, each with
 * its label, id and a false flag. buildFragments then walks the tabs in that order and adds one
 * fragment per tab, so fragments[i] belongs to timeLines[i].
 */
package com.example.belvavio.data

import com.example.beixin.BaseFragment
import com.example.belvavio.common.CommonString
import com.example.belvavio.fragment.ContactNewMsgFragment
import com.example.belvavio.fragment.ContactStuFragment
import com.example.beixin.fragment.ContactTeachFragment
import com.example.belvavio.model.TimeLineModel

object ContactTabs {

    val timeLines: MutableList<TimeLineModel> = mutableListOf()
    val fragments: MutableList<BaseFragment> = mutableListOf()

    init {
        timeLines.add(TimeLineModel(CommonString.RoleModules.LATEST.getName(),CommonString.RoleModules.LATEST.getId(),false))
        timeLines.add(TimeLineModel(CommonString.RoleModules.STUDENT.getName(),CommonString.RoleModules.STUDENT.getId(),false))
        timeLines.add(TimeLineModel(CommonString.RoleModules.TEACHER.getName(),CommonString.RoleModules.TEACHER.getId(),false))
        buildFragments()
    }

    private fun buildFragments() {
        for (model in timeLines) {
            if (model.type == CommonString.RoleModules.LATEST.getId()) {
                fragments.add(ContactNewMsgFragment.newInstance())
            } else if (model.type == CommonString.RoleModules.STUDENT.getId()) {
                fragments.add(ContactStuFragment.requireInstance())
            } else {
                fragments.add(ContactTeachFragment.getOrCreateInstance())
            }
        }
    }

}
