/*
 * Tests the common TimeUtils: HTTP dates parsed as GMT, and the Monday, Sunday and same-week rules
 * under a fixed zone and locale. The defaults are saved first and restored in finally, even when
 * an assertion fails.
 */
package cn.briletia.gumpert.common.utils

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeUtilsTest {

    @Test
    fun httpDateIsReadAsGmtAndASundayBelongsToTheWeekOfTheMondayBefore() {
        val zone = TimeZone.getDefault()
        val locale = Locale.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
            // a fresh thread, whose formatter has formatted no HTTP date yet
            var parsed = 0L
            // The parse runs on a new thread, joined before the check. Although the default zone
            // is Shanghai, the result must be 60 000 ms, one minute after the epoch in GMT.
            thread { parsed = TimeUtils.TIME_HTTP_GMT_strToTime("Thu, 01 Jan 1970 00:01:00 GMT") }.join()
            assertEquals(60_000L, parsed)

            Locale.setDefault(Locale.FRANCE) // weeks start on Monday
            // Sunday 10 March 2024 at 15:00 belongs to the week that starts on Monday 4 March.
            val sunday = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 10, 15, 0) }.timeInMillis
            val monday = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 4) }.timeInMillis
            assertEquals(monday, TimeUtils.getMondayZeroTime(sunday))
            val sundayZero = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 10) }.timeInMillis
            // Monday plus one hour leads forward to Sunday 10 March at midnight.
            assertEquals(sundayZero, TimeUtils.getSundayZeroTime(monday + 3_600_000L))
            assertEquals(sundayZero, TimeUtils.getSundayZeroTime(sunday))

            // Monday 30 December 2024 and Thursday 2 January 2025 share a week; 1 January and 31 December 2024 do not
            val newYearsEve = Calendar.getInstance().apply { clear(); set(2024, Calendar.DECEMBER, 31) }.timeInMillis
            val day = 86_400_000L
            // One day before New Year's Eve is Monday 30 December; two days after is Thursday 2
            // January. Days are counted as 86 400 000 ms, which holds in Shanghai because it has
            // no clock changes.
            assertTrue(TimeUtils.isSameWeek(newYearsEve - day, newYearsEve + 2 * day))
            // 2024 has 366 days, so 365 days before 31 December 2024 is 1 January 2024.
            assertFalse(TimeUtils.isSameWeek(newYearsEve - 365 * day, newYearsEve))
        } finally {
            TimeZone.setDefault(zone)
            Locale.setDefault(locale)
        }
    }
}
