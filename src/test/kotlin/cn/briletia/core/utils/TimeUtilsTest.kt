/*
 * Tests the week arithmetic of the core TimeUtils: the Monday and Sunday midnights of a week, and
 * whether two instants share a week. Each test sets the JVM-wide default time zone and locale. The
 * fields capture the originals and tearDown restores them, so later tests see the machine's
 * defaults again.
 */
package cn.briletia.core.utils

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeUtilsTest {

    /**
     * JUnit builds a new instance for each test method, so this captures the default before that
     * test changes it.
     */
    private val locale = Locale.getDefault()
    private val zone = TimeZone.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TimeZone.setDefault(zone)
    }

    /**
     * Builds an instant in the default zone at the time of the call, so it must run after
     * setDefault. clear() zeroes the minutes, seconds and milliseconds. The month is 1-based here
     * and shifted to Calendar's 0-based month, so at(2024, 6, 16, 10) is 16 June 2024 at 10:00.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int = 0): Long =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }.timeInMillis

    /** Weeks run Monday to Sunday, whichever day the device's locale starts them on. */
    @Test
    fun mondayAndSundayOfAWeekDoNotDependOnTheLocalesFirstDay() {
        // A fixed zone makes both at() and TimeUtils compute their midnights in the same zone on
        // any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"))
        // The same assertions run under two locales, so a result that follows the locale's first
        // day of the week would fail under one of them.
        for (weekStart in listOf(Locale.CHINA, Locale.FRANCE)) {
            Locale.setDefault(weekStart)
            // Wednesday 12 and Sunday 16 June 2024
            assertEquals("$weekStart", at(2024, 6, 10), TimeUtils.getMondayZeroTime(at(2024, 6, 16, 10)))
            // From Wednesday 12 June, the result moves forward to Sunday the 16th, not back to a
            // Sunday before it.
            assertEquals("$weekStart", at(2024, 6, 16), TimeUtils.getSundayZeroTime(at(2024, 6, 12, 10)))
            // A Sunday maps to its own midnight, because it closes its own week.
            assertEquals("$weekStart", at(2024, 6, 16), TimeUtils.getSundayZeroTime(at(2024, 6, 16, 10)))
        }
    }

    @Test
    fun weeksAcrossNewYearAreComparedByTheirDays() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"))
        Locale.setDefault(Locale.CHINA)
        // Monday 30 December 2024 and Thursday 2 January 2025 share a week; 1 January and 31 December 2024 do not
        assertTrue(TimeUtils.isSameWeek(at(2024, 12, 30), at(2025, 1, 2)))
        // Tuesday 31 December 2024 can be counted as week 1, like Monday 1 January 2024, so a week
        // number alone would match these two dates.
        assertFalse(TimeUtils.isSameWeek(at(2024, 1, 1), at(2024, 12, 31)))
        // Monday 10 and Saturday 15 June 2024 fall in the same week.
        assertTrue(TimeUtils.isSameWeek(at(2024, 6, 10), at(2024, 6, 15)))
    }
}
