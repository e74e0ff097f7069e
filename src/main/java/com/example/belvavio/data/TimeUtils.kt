/*
 * Produces lists of zero-padded strings: the 24 hours, the 60 minutes, and dates in year-month-day
 * form around today.
 */
package com.example.belvavio.data

import java.util.Calendar
import java.util.Date

object TimeUtils {

    fun getHours(): MutableList<String> {
        var hours = mutableListOf<String>()
        var sbr = StringBuilder()
        for (i in 0..23) {
            sbr.delete(0, sbr.length)
            // Single-digit values get a leading zero: 7 becomes "07", 12 stays "12", giving "00"
            // through "23".
            if (i.toString().length == 1) {
                sbr.append("0").append(i)
            } else {
                sbr.append(i)
            }
            hours.add(sbr.toString())
        }
        return hours
    }

    fun getMinutes(): MutableList<String> {
        var minutes = mutableListOf<String>()
        var sbr = StringBuilder()
        for (i in 0..59) {
            sbr.delete(0, sbr.length)
            // Same padding as getHours, giving "00" through "59".
            if (i.toString().length == 1) {
                sbr.append("0").append(i)
            } else {
                sbr.append(i)
            }
            minutes.add(sbr.toString())
        }
        return minutes
    }

    /**
     * @param range eg. -1~1
     * @return eg. -1 -> yesterday, 0 ->today, 1 -> tomorrow
     * @see java.util.Calendar
     */
    fun getDateRange(range: Int): MutableList<String> {
        var calendar = Calendar.getInstance()
        var sbr = StringBuilder()
        var dates = mutableListOf<String>()
        // Yields 2*range+1 dates from range days back to range days ahead; range 1 gives
        // yesterday, today and tomorrow, and a negative range gives an empty list.
        for (i in -range..range) {
            sbr.delete(0, sbr.length)
            // Resetting to now on each pass keeps every offset relative to today; Calendar rolls
            // over, so adding 1 to 31 December gives 1 January.
            calendar.setTime(Date())
            calendar.add(Calendar.DATE, i)
            var year = calendar.get(Calendar.YEAR)
            // Calendar months count from 0, hence the +1.
            var month = calendar.get(Calendar.MONTH) + 1
            var day = calendar.get(Calendar.DAY_OF_MONTH)
            var tempMonth = if (month < 10) {
                "0${month}"
            } else month.toString()
            var tempDay = if (day < 10) {
                "0${day}"
            } else day.toString()
            sbr.append(year.toString()).append("-").append(tempMonth).append("-").append(tempDay)
            dates.add(sbr.toString())
        }
        return dates
    }
}
