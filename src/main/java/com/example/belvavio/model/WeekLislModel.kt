/*
 * Holds four exposed, mutable strings: a name, a class name, and a week's start and end days.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class WeekLislModel(
    @Expose
    var name: String,
    @Expose
    var className: String,
    @Expose
    var weekstartday: String,
    @Expose
    var weekendday: String
)
