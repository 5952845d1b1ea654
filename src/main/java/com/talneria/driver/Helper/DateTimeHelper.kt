/*
 * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp into one display field: month abbreviation,
 * two-digit day, four-digit year or 12-hour time. Each getter parses the text with a shared
 * English-locale parser, loads the result into a shared Calendar, and formats it with its own
 * pattern.
 */
package com.talneria.driver.Helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateTimeHelper {
    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    private val CALENDAR = Calendar.getInstance()

    @Throws(ParseException::class)
    fun getMonth(date: String): String = formatDate(date, "MMM")

    @Throws(ParseException::class)
    fun getDate(date: String): String = formatDate(date, "dd")

    @Throws(ParseException::class)
    fun getYear(date: String): String = formatDate(date, "yyyy")

    @Throws(ParseException::class)
    fun getTime(date: String): String = formatDate(date, "hh:mm a")

    @Throws(ParseException::class)
    private fun formatDate(date: String, format: String): String {
        // Throws ParseException when the text does not match the parser's pattern, and every
        // public getter passes that exception on to its caller.
        val d = DATE_FORMAT.parse(date)
        CALENDAR.setTime(d)
        // Unlike the parser, this formatter uses the device's default locale, so month names and
        // the AM/PM marker follow the device language.
        val formatter = SimpleDateFormat(format)

        return formatter.format(CALENDAR.time);
    }
}
