/*
 * Converts epoch-millisecond timestamps to and from text in fixed patterns, builds short relative
 * labels for message times, and does day, week and month arithmetic in the device's default time
 * zone and locale. Formatting goes through timeToStr, which reuses one SimpleDateFormat per thread
 * and applies a new pattern on every call. The HTTP-date methods use a second, US-locale formatter
 * set to GMT. The calendar helpers each build a fresh Calendar, and the week helpers reduce their
 * results to local midnight through getZeroTime. timeToStr and strToTime catch every exception and
 * return "" or -1 instead.
 */
package cn.briletia.gumpert.common.utils

import android.util.Log
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    /**
     * Millisecond sizes of fixed units, each built from the one before, so MILLISECONDS_DAY is 24
     * * 60 * 60 * 1000 = 86,400,000.
     */
    const val MILLISECONDS_SECOND = 1000L
    const val MILLISECONDS_MINUTE = 60L * MILLISECONDS_SECOND
    const val MILLISECONDS_HOUR = 60L * MILLISECONDS_MINUTE
    const val MILLISECONDS_DAY = 24L * MILLISECONDS_HOUR

    const val FLAG_WEEK_START_FROM_MONDAY = true

    /**
     * SimpleDateFormat patterns; most have a same-named method further down that formats a
     * timestamp with it.
     */
    const val HH_MM = "HH:mm"
    const val HH_MM_SS = "HH:mm:ss"
    const val HH_MM_SS_UNDERL = "HH_mm_ss"
    const val MM_DD_CN = "MM月dd日"
    const val MM_DD_HH_MM_CN = "MM月dd日 HH时MM分"
    const val MM_DD_HH_MM_SLASH = "MM/dd HH:mm"
    const val MM_DD_SLASH = "MM/dd"
    /**
     * 'GMT' is quoted literal text and is not taken from the zone, so the digits only match it
     * when the formatter's zone is GMT, as TIME_HTTP_GMT and TIME_HTTP_GMT_strToTime set it.
     */
    const val TIME_HTTP_GMT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'"
    /**
     * Indexed by getWeekDay's 0..6 result, Sunday first, to give one Chinese weekday character.
     */
    const val WEEK_INDEX = "日一二三四五六"
    const val YYYYMMDD = "yyyyMMdd"
    const val YYYY_MM_DD = "yyyy-MM-dd"
    /**
     * The 'a' field is the AM/PM marker, whose text comes from the formatter's locale, which is
     * the default locale for the shared formatter.
     */
    const val YYYY_MM_DD_A_HH_MM = "yyyy-MM-dd   aHH时mm分"
    const val YYYY_MM_DD_A_HH_MM_SIMPLE_12 = "yyyy-MM-dd   ah:mm"
    const val YYYY_MM_DD_CN = "yyyy年MM月dd日"
    const val YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"
    const val YYYY_MM_DD_HH_MM_SLASH = "yyyy/MM/dd HH:mm"
    const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
    const val YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS"
    const val YYYY_MM_DD_HH_MM_SS_SSS_UNDERL = "yyyy_MM_dd_HH_mm_ss_SSS"
    const val YYYY_MM_DD_SLASH = "yyyy/MM/dd"
    const val YYYY_MM_DD_UNDERL = "yyyy_MM_dd"
    const val YYYYdMMdDD = "yyyy.MM.dd"
    const val YY_MM_DD_SLASH = "yy/MM/dd"

    private const val TAG = "TimeUtils"
    /**
     * 月份
     */
    val MONTH_INDEX = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二")
    /**
     * Calendar fields ordered from the largest unit to the smallest.
     */
    val TIMESTAMP_FIELDS = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY,
            Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)
    val WEEK_SYMBOLS = arrayOf(" ", "")

    /**
     * 周日一二三四五六
     */
    val WEEK_DAYS = intArrayOf(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)
    /**
     * One formatter per thread is kept because a SimpleDateFormat carries mutable state and must
     * not be shared across threads.
     */
    private val mLocalFormater = ThreadLocal<SimpleDateFormat>()
    private val mLocalUSFormater = ThreadLocal<SimpleDateFormat>()

    /**
     * Lazily creates this thread's default-locale formatter. The getter never yields null even
     * though its type allows it. Every caller overwrites the pattern before use.
     */
    private val formater: SimpleDateFormat?
        get() {
            var format: SimpleDateFormat? = mLocalFormater.get()

            if (format == null) {
                format = SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.getDefault())
                mLocalFormater.set(format)
            }
            return format
        }

    /**
     * Same per-thread scheme as formater, but with Locale.US so day and month names are English
     * whatever the device language is.
     */
    private val usFormater: SimpleDateFormat?
        get() {
            var format: SimpleDateFormat? = mLocalUSFormater.get()

            if (format == null) {
                format = SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.US)
                mLocalUSFormater.set(format)
            }
            return format
        }

    /**
     * 按模板格式化时间戳，可指定时区；格式器为空或出错时返回空串
     */
    @JvmOverloads
    fun timeToStr(template: String?, time: Long, sdf: SimpleDateFormat? = formater, timeZone: TimeZone? = null): String {
        var timeStr = ""
        // A null formatter returns the empty string at once, without touching any state.
        val formatter: SimpleDateFormat? = sdf ?: return timeStr
        try {
            formatter?.let {
                // The pattern, and the zone on the next line when one is given, are set on the
                // formatter object itself, so they stay on this thread's formatter for later calls
                // that do not set their own.
                formatter.applyPattern(template)
                timeZone?.let { formatter.timeZone = it }
                // Any exception from the pattern or the formatting is logged and leaves timeStr as
                // the empty string.
                timeStr = formatter.format(Date(time))
            }
        } catch (e: Exception) {
            Log.e(TAG, "BDError", e)
        }
        return timeStr
    }

    /**
     * Parses timeStr with the given pattern on this thread's shared formatter, in whatever zone
     * that formatter currently holds. It returns epoch millis, or -1 when any exception occurs.
     */
    fun strToTime(template: String?, timeStr: String?): Long {
        var time = -1L
        val formatter: SimpleDateFormat? = formater
        try {
            formatter?.let {
                formatter.applyPattern(template)
                time = formatter.parse(timeStr).time
            }
        } catch (e: Exception) {
            Log.e(TAG, "BDError", e)
        }
        return time
    }

    /**
     * The argument is read as a timestamp: its year in the default zone is taken, then the
     * Gregorian rule applies, so a year of 2000 gives true, 1900 gives false and 2024 gives true.
     */
    fun isLeapYear(year: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = year
        val value = calendar.get(Calendar.YEAR)
        return value % 4 == 0 && value % 100 != 0 || value % 400 == 0
    }

    /**
     * Number of days in the timestamp's month, such as 28 or 29 for February.
     */
    private fun getLastDayOfMonth(currentTimeInMills: Long): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentTimeInMills
        return cal.getActualMaximum(Calendar.DATE)
    }

    /**
     * 365 or 366, used by timeToString to find the previous year's final days.
     */
    private fun getLastDayOfYear(currentTimeInMills: Long): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentTimeInMills
        return cal.getActualMaximum(Calendar.DAY_OF_YEAR)
    }

    private fun isTargetDayOfYear(currentTimeInMills: Long, day: Int): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentTimeInMills
        val target = cal.get(Calendar.DAY_OF_YEAR)
        return target == day
    }

    /**
     * 将一个时间戳转换为提示时间的字符串
     */
    fun timeToString(messageTime: Long): String {
        val currentTime = System.currentTimeMillis()
        // Any time later than now is shown as the full date and time, so later branches can assume
        // the message is not in the future.
        if (messageTime > currentTime) {
            return timeToStr(YYYY_MM_DD_HH_MM_SLASH, messageTime)
        }
        val currentTimeCalendar = Calendar.getInstance()
        val messageCalendar = Calendar.getInstance()
        currentTimeCalendar.timeInMillis = currentTime
        messageCalendar.timeInMillis = messageTime
        val currentYear = currentTimeCalendar.get(Calendar.YEAR)
        val messageYear = messageCalendar.get(Calendar.YEAR)
        val currentDayOfYear = currentTimeCalendar.get(Calendar.DAY_OF_YEAR)
        val messageDayOfYear = messageCalendar.get(Calendar.DAY_OF_YEAR)
        val isCurrentYearLater = currentYear > messageYear
        val timeSame = currentYear == messageYear
        val time: String
        if (timeSame) {
            // 在同一年里
            val isToday = currentDayOfYear == messageDayOfYear
            val isYesterday = currentDayOfYear - messageDayOfYear == 1
            val isTheDayBeforeYesterday = currentDayOfYear - messageDayOfYear == 2
            // In the same year, a day-of-year gap of 0, 1 or 2 gives a time, a "yesterday" time or
            // a "day before yesterday" time. A gap of 3 or more shows month, day and time.
            val isThreeDayAgo = currentDayOfYear - messageDayOfYear >= 3
            time = when {
                isToday -> timeToStr(HH_MM, messageTime)
                isYesterday -> "昨天" + timeToStr(HH_MM, messageTime)
                isTheDayBeforeYesterday -> "前天" + timeToStr(HH_MM, messageTime)
                isThreeDayAgo -> timeToStr(MM_DD_HH_MM_SLASH, messageTime)
                else -> timeToStr(MM_DD_HH_MM_SLASH, messageTime)
            }
        } else {
            if (isCurrentYearLater) {
                // Near a year boundary the day-of-year numbers restart, so the gap is worked out
                // by hand. If today is day 1 and the message fell on day 365 of a 365-day previous
                // year, the gap is 1 and "yesterday" is shown. Day 364 gives "day before
                // yesterday".
                val isLastYear = currentYear - messageYear == 1
                time = if (isLastYear) {
                    // 去年
                    val lastDayIndex = getLastDayOfYear(messageTime)
                    val isLastDayOfYear = isTargetDayOfYear(messageTime, lastDayIndex)
                    val isSecondLastDayOfYear = isTargetDayOfYear(messageTime, lastDayIndex - 1)
                    when (currentDayOfYear) {
                        1 -> {
                            // 今天是元旦
                            when {
                                isLastDayOfYear -> "昨天" + timeToStr(HH_MM, messageTime)
                                isSecondLastDayOfYear -> "前天" + timeToStr(HH_MM, messageTime)
                                else -> timeToStr(YYYY_MM_DD_SLASH, messageTime)
                            }
                        }
                        // On day 2, only the previous year's last day is two days back. Older days
                        // fall back to the full date.
                        2 -> {
                            // 第二天
                            if (isLastDayOfYear) {
                                "前天" + timeToStr(HH_MM, messageTime)
                            } else {
                                timeToStr(YYYY_MM_DD_SLASH, messageTime)
                            }
                        }
                        else -> timeToStr(YYYY_MM_DD_SLASH, messageTime)
                    }
                } else {
                    // Two or more years back always shows the full year, month and day, without a
                    // time.
                    timeToStr(YYYY_MM_DD_SLASH, messageTime)
                }
            } else {
                time = timeToStr(YYYY_MM_DD_SLASH, messageTime)
            }
        }
        return time
    }

    /**
     * Parses an HTTP-style date such as "Mon, 03 Jun ... 10:00:00 GMT" with the US formatter, US
     * symbols and a GMT zone. It returns epoch millis, or -1 on a ParseException.
     */
    fun TIME_HTTP_GMT_strToTime(timeStr: String?): Long {
        val dateFormatSymbols = DateFormatSymbols(Locale.US)
        val formatter: SimpleDateFormat? = usFormater
        // The symbols, pattern and zone are reset on every call because this thread's US formatter
        // may have been left with other settings by a previous caller.
        formatter?.dateFormatSymbols = dateFormatSymbols
        formatter?.applyLocalizedPattern(TIME_HTTP_GMT)
        formatter?.timeZone = getTimeZone(0)
        try {
            return formatter!!.parse(timeStr).time
        } catch (e: ParseException) {
            e.printStackTrace()
            return -1L
        }

    }

    fun TIME_HTTP_GMT(time: Long): String {
        // Passes the US formatter and GMT so that the English names and the literal 'GMT' in the
        // pattern match the digits printed.
        return timeToStr(TIME_HTTP_GMT, time, usFormater, getTimeZone(0))
    }

    fun YYYY_MM_DD_HH_MM_SS(time: Long): String {
        return timeToStr(YYYY_MM_DD_HH_MM_SS, time)
    }

    fun YYYY_MM_DD_HH_MM_SS_SSS(time: Long): String {
        return timeToStr(YYYY_MM_DD_HH_MM_SS_SSS, time)
    }

    fun YYYY_MM_DD_HH_MM_SS_SSS_UNDERL(time: Long): String {
        return timeToStr(YYYY_MM_DD_HH_MM_SS_SSS_UNDERL, time)
    }

    fun YYYY_MM_DD_HH_MM(time: Long): String {
        return timeToStr(YYYY_MM_DD_HH_MM, time)
    }

    fun YYYY_MM_DD(time: Long): String {
        return timeToStr(YYYY_MM_DD, time)
    }

    fun YYYY_MM_DD_UNDERL(time: Long): String {
        return timeToStr(YYYY_MM_DD_UNDERL, time)
    }

    fun YYYY_MM_DD_SLASH(time: Long): String {
        return timeToStr(YYYY_MM_DD_SLASH, time)
    }

    fun YYYY_MM_DD_CN(time: Long): String {
        return timeToStr(YYYY_MM_DD_CN, time)
    }

    fun YY_MM_DD_SLASH(time: Long): String {
        return timeToStr(YY_MM_DD_SLASH, time)
    }

    fun MM_DD_CN(time: Long): String {
        return timeToStr(MM_DD_CN, time)
    }

    fun MM_DD_SLASH(time: Long): String {
        return timeToStr(MM_DD_SLASH, time)
    }

    fun HH_MM_SS(time: Long): String {
        return timeToStr(HH_MM_SS, time)
    }

    fun HH_MM_SS_UNDERL(time: Long): String {
        return timeToStr(HH_MM_SS_UNDERL, time)
    }

    fun HH_MM(time: Long): String {
        return timeToStr(HH_MM, time)
    }

    fun YYYY_MM_DD_A_HH_MM(time: Long): String {
        return timeToStr(YYYY_MM_DD_A_HH_MM, time)
    }

    fun YYYY_MM_DD_A_HH_MM_SIMPLE_12(time: Long): String {
        return timeToStr(YYYY_MM_DD_A_HH_MM_SIMPLE_12, time)
    }

    /**
     * 取时区
     *
     * @param timezone    时区，为-12到12的整数，为0时表示使用GMT时间
     * @return    时区所对应的TimeZone对象
     */
    private fun getTimeZone(timezone: Int): TimeZone {
        // The magnitude is clamped, and the sign is added back from the original value.
        val timezone_use = Math.abs(timezone).let {
            if (it > 12) { 12 } else { it }
        }
        if (timezone == 0) {
            return TimeZone.getTimeZone("GMT")
        }
        val timezone_id = "GMT" + (if (timezone < 0) "-" else "+") + timezone_use
        return TimeZone.getTimeZone(timezone_id)
    }

    fun getTimeZone(): TimeZone {
        // Fixed UTC+8 offset, separate from the device's own default zone.
        return TimeZone.getTimeZone("GMT+8")
    }

    /**
     * Maps the timestamp's weekday in the default zone to 0 for Sunday through 6 for Saturday,
     * following the order of WEEK_DAYS. If no entry matches, it falls back to 0.
     */
    fun getWeekDay(time: Long): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time

        val day = cal.get(Calendar.DAY_OF_WEEK)
        val count = WEEK_DAYS.size
        for (i in 0 until count) {
            if (WEEK_DAYS[i] == day) {
                return i
            }
        }
        return 0
    }

    fun getWeekDayStr(date: Long): String {
        return getWeekDayStr(date, false)
    }

    fun getWeekDayStr(date: Long, shortName: Boolean): String {
        var w = getWeekDay(date)
        if (w < 0 || w > 6) {
            w = 0
        }
        // A Wednesday gives "周三" with shortName set, or "星期三" without it.
        return (if (shortName) "周" else "星期") + WEEK_INDEX[w]
    }

    fun getMonth(time: Long): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        // Zero-based, as in Calendar: January is 0 and December is 11.
        return cal.get(Calendar.MONTH)
    }

    /**
     * 获得指定的时间戳所在天的时间的开始
     */
    fun getZeroTime(time: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time

        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        return cal.timeInMillis
    }

    /**
     * Any weekday from Monday to Saturday moves back to that week's Monday. For example, a
     * Wednesday gives the Monday two days earlier, at 00:00.
     */
    fun getMondayZeroTime(time: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time

        // Setting DAY_OF_WEEK stays inside the calendar's current week, taken here as Sunday-first
        // whatever the locale. Monday would be the day after a Sunday, so a week is subtracted to
        // reach the Monday before it.
        cal.firstDayOfWeek = Calendar.SUNDAY
        val is_sunday = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        if (is_sunday) {
            cal.add(Calendar.WEEK_OF_MONTH, -1)
        }
        return getZeroTime(cal.timeInMillis)
    }

    /**
     * With a Monday-first week, any day from Monday to Sunday maps forward or stays on that week's
     * Sunday at 00:00.
     */
    fun getSundayZeroTime(time: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time

        // 周一开始的一周里，周日是最后一天，与 getMondayZeroTime 同一周
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        return getZeroTime(cal.timeInMillis)
    }

    fun withinHourOfSleep(): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()

        val hour = cal.get(Calendar.HOUR_OF_DAY)
        // True from 23:00 through 06:59 local time. For example, 06:30 gives true and 07:00 gives
        // false.
        return hour >= 23 || hour <= 6
    }

    /**
     * Compares year and day-of-year in the default zone, so two instants one minute apart on
     * either side of midnight are different days.
     */
    fun isSameDay(d1: Long, d2: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = d1
        val year = cal.get(Calendar.YEAR)
        val day = cal.get(Calendar.DAY_OF_YEAR)

        cal.timeInMillis = d2
        return year == cal.get(Calendar.YEAR) && day == cal.get(Calendar.DAY_OF_YEAR)
    }

    fun isSameWeek(d1: Long, d2: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = d1
        // 比较两周的首日：跨年的一周在年末与年初的周序号不同
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
        val year = cal.get(Calendar.YEAR)
        val week = cal.get(Calendar.DAY_OF_YEAR)

        cal.timeInMillis = d2
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
        return year == cal.get(Calendar.YEAR) && week == cal.get(Calendar.DAY_OF_YEAR)
    }

    fun isSameMonth(d1: Long, d2: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = d1
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)

        cal.timeInMillis = d2
        return year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH)
    }

    fun addHours(date: Long, hours: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = date
        // Calendar.add rolls over into the day, month and year as needed, so adding 5 hours to
        // 22:00 gives 03:00 the next day.
        cal.add(Calendar.HOUR_OF_DAY, hours)
        return cal.timeInMillis
    }

    fun addDays(date: Long, days: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = date
        // Adding calendar days keeps the local clock time across a daylight-saving change, unlike
        // adding MILLISECONDS_DAY.
        cal.add(Calendar.DAY_OF_MONTH, days)
        return cal.timeInMillis
    }

    fun addWeeks(date: Long, weeks: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = date
        // A week added through WEEK_OF_MONTH moves seven calendar days and carries into the next
        // month as needed.
        cal.add(Calendar.WEEK_OF_MONTH, weeks)
        return cal.timeInMillis
    }

    /**
     * 计算两个时间的差
     */
    fun calDateSubInMinute(time1: Long, time2: Long): Double {
        val d1 = time1 - time2
        // Integer division truncates before the absolute value is taken, so a gap of 90 seconds
        // gives 1.0 and -90 seconds also gives 1.0.
        val dm = d1 / 1000 / 60
        return Math.abs(dm).toDouble()
    }

    fun calcDateSubInHour(time1: Long, time2: Long): Long {
        val d1 = time1 - time2
        // Whole hours only: a gap of 119 minutes gives 1.
        val dh = d1 / 1000 / 60 / 60
        return Math.abs(dh)
    }

    /**
     * 计算两个时间的天数差
     */
    fun calcDateSubInDay(time1: Long, time2: Long): Int {
        // Both times are moved to midnight first, so the result counts day boundaries crossed. For
        // example, 23:59 and 00:01 on the next day give 1.
        val d1 = getZeroTime(time1)
        val d2 = getZeroTime(time2)
        val temp = Math.abs(d1 - d2)

        val day = temp / 1000 / 60 / 60 / 24
        return day.toInt()
    }

    /**
     * 计算两个时间的周的差
     */
    fun calcDateSubInWeek(d1: Long, d2: Long): Int {
        val mon1 = getMondayZeroTime(d1)
        val mon2 = getMondayZeroTime(d2)
        // Distance between the two weeks' Monday midnights, in whole weeks.
        val week = Math.abs(mon1 - mon2) / 1000 / 60 / 60 / 24 / 7
        return week.toInt()
    }

    /**
     * 将时长拆分为 [天, 时, 分, 秒]，非正数时长返回全 0
     */
    fun parseDuration(duration: Long): IntArray {
        var days = 0
        var hours = 0
        var minutes = 0
        var seconds = 0
        // Peels off days, then hours, then minutes, then seconds. For example, 90,061,000 ms gives
        // [1, 1, 1, 1]. Leftover milliseconds are dropped.
        var restDuration = duration
        if (restDuration > 0L) {
            days = (restDuration / MILLISECONDS_DAY).toInt()
            restDuration %= MILLISECONDS_DAY
            hours = (restDuration / MILLISECONDS_HOUR).toInt()
            restDuration %= MILLISECONDS_HOUR
            minutes = (restDuration / MILLISECONDS_MINUTE).toInt()
            seconds = (restDuration % MILLISECONDS_MINUTE / MILLISECONDS_SECOND).toInt()
        }
        return intArrayOf(days, hours, minutes, seconds)
    }

    /**
     * 距明天零点的剩余时间，格式 HH:mm:ss
     */
    fun stringForTime(): String? {
        val calendar = Calendar.getInstance()
        // Moves to tomorrow and clears the time fields to get the next local midnight. Hours are
        // not wrapped, so the result stays at or below 24.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0) // anything 0 - 23
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val tomorrowTimeInMill = calendar.time.time
        val lengTimeInMill = tomorrowTimeInMill - System.currentTimeMillis()
        // Truncated to whole seconds. For example, at 22:30:15.000 there are 5,385 s left, which
        // gives "01:29:45".
        val totalSeconds = lengTimeInMill / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        var stringTime: String?
        try {
            stringTime = Formatter().format("%02d:%02d:%02d", hours, minutes, seconds).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            stringTime = "00:00:00"
        }

        return stringTime
    }

    /**
     * 把秒数转换为 HH:mm:ss
     */
    fun stringForTime(time: Int): String {
        // Splits a count of seconds, so 3725 gives "01:02:05". Hours are not reduced modulo 24, so
        // 90000 gives "25:00:00".
        val stringTime = Formatter().format("%02d", time2hour(time)).toString() + ":" +
                Formatter().format("%02d", time2minutes(time)) + ":" +
                Formatter().format("%02d", time2seconds(time))
        return stringTime
    }

    fun time2hour(time: Int): Int {
        // Whole hours in a count of seconds, uncapped.
        return time / 3600
    }

    fun time2minutes(time: Int): Int {
        // Minutes left after the whole hours, from 0 to 59 for a non-negative input.
        return time / 60 % 60
    }

    fun time2seconds(time: Int): Int {
        // Seconds left after the whole minutes, from 0 to 59 for a non-negative input.
        return time % 60
    }
}
