/*
 * Converts epoch-millisecond instants to and from text, and does day, week and month arithmetic
 * with Calendar in the device's default time zone and locale. Every formatting helper goes through
 * timeToStr, which applies a pattern to a SimpleDateFormat cached per thread. Because that
 * formatter is reused, the pattern and any time zone set on it stay in place for the next call on
 * the same thread, so each call re-applies its own pattern first. timeToString turns past instants
 * into short Chinese relative labels by comparing year and day of year. The week helpers find week
 * boundaries by setting DAY_OF_WEEK, and the difference helpers round down through integer
 * division.
 */
package cn.briletia.core.utils

import android.annotation.SuppressLint
import android.util.Log
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

@SuppressLint("SimpleDateFormat")
object TimeUtils {
    /**
     * SimpleDateFormat patterns, each used by the helper function of the same name further down.
     */
    const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
    const val YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS"
    const val YYYY_MM_DD_HH_MM_SS_SSS_UNDERL = "yyyy_MM_dd_HH_mm_ss_SSS"
    const val YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"
    const val YYYY_MM_DD_HH_MM_SLASH = "yyyy/MM/dd HH:mm"
    const val YYYY_MM_DD = "yyyy-MM-dd"
    const val YYYY_MM_DD_UNDERL = "yyyy_MM_dd"
    const val YYYY_MM_DD_SLASH = "yyyy/MM/dd"
    const val YYYYdMMdDD = "yyyy.MM.dd"

    const val YYYY_MM_DD_CN = "yyyy年MM月dd日"
    const val YY_MM_DD_SLASH = "yy/MM/dd"
    const val MM_DD_CN = "MM月dd日"
    const val MM_DD_SLASH = "MM/dd"
    const val MM_DD_HH_MM_SLASH = "MM/dd HH:mm"

    const val HH_MM = "HH:mm"
    const val HH_MM_SS = "HH:mm:ss"
    const val HH_MM_SS_UNDERL = "HH_mm_ss"
    /**
     * 'a' is the locale's AM/PM marker while HH stays on the 24-hour clock, so the hour is not
     * converted to 12-hour form.
     */
    const val YYYY_MM_DD_A_HH_MM = "yyyy-MM-dd   aHH时mm分"
    /**
     * 'h' is the 1–12 hour, so together with 'a' this gives a 12-hour time.
     */
    const val YYYY_MM_DD_A_HH_MM_SIMPLE_12 = "yyyy-MM-dd   ah:mm"
    const val YYYYMMDD = "yyyyMMdd"
    /**
     * Day and month names ('EEE', 'MMM') come from the formatter's locale symbols, so this pattern
     * is used only with the US formatter; the quoted 'GMT' is literal text and is not a zone
     * field.
     */
    const val TIME_HTTP_GMT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'"
    const val MM_DD_HH_MM_CN = "MM月dd日 HH时mm分"
    private const val TAG = "TimeUtils"

    /**
     * One SimpleDateFormat per thread, because a single instance cannot be shared across threads;
     * the getters below create it lazily on first use.
     */
    private val mLocalFormater = ThreadLocal<SimpleDateFormat>()
    private val mLocalUSFormater = ThreadLocal<SimpleDateFormat>()
    val timeZone: TimeZone
        get() = TimeZone.getTimeZone("GMT+8")

    val WEEK_SYMBOLS = arrayOf(" ", "")
    const val WEEK_INDEX = "日一二三四五六"
    val MONTH_INDEX = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二")
    /**
     * Calendar fields ordered from largest to smallest unit.
     */
    val TIMESTAMP_FIELDS = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)

    /**
     * Derived values: a minute is 60,000 ms, an hour is 3,600,000 ms, and a day is 86,400,000 ms.
     */
    const val MILLISECONDS_SECOND: Long = 1000
    const val MILLISECONDS_MINUTE: Long = MILLISECONDS_SECOND * 60
    const val MILLISECONDS_HOUR = MILLISECONDS_MINUTE * 60
    const val MILLISECONDS_DAY = MILLISECONDS_HOUR * 24

    /**
     * The array position is the value getWeekDay returns, so Sunday maps to 0 and Saturday to 6,
     * matching the character order of WEEK_INDEX.
     */
    val WEEK_DAYS = intArrayOf(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)
    const val FLAG_WEEK_START_FROM_MONDAY = true

    /**
     * Returns this thread's default-locale formatter, building and storing it on the first read in
     * that thread.
     */
    private val formater: SimpleDateFormat
        get() = mLocalFormater.get() ?: SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.getDefault()).also {
            mLocalFormater.set(it)
        }

    /**
     * Same caching as formater, but with US locale so that English day and month names format and
     * parse.
     */
    private val usFormater: SimpleDateFormat
        get() = mLocalUSFormater.get() ?: SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.US).also {
            mLocalUSFormater.set(it)
        }

    /**
     * 格式化时间
     *
     * @param time
     * @param template
     * @return
     */
    @JvmOverloads
    fun timeToStr(template: String?, time: Long, formater: SimpleDateFormat? = TimeUtils.formater, timeZone: TimeZone? = null): String {
        // An empty string is the result both for a null formatter and for any failure.
        var res = ""
        if (formater == null) {
            return res
        }
        try {
            // applyPattern changes the shared per-thread formatter, and a null or malformed
            // template throws here; the catch below then logs it and returns "".
            formater.applyPattern(template)
            // A zone passed here stays set on that thread's formatter after this call returns, so
            // later calls that pass no zone still use it.
            if (timeZone != null) {
                formater.timeZone = timeZone
            }
            res = formater.format(Date(time))
        } catch (e: Exception) {
            Log.e(TAG, "BDError", e)
        }
        return res
    }

    fun strToTime(template: String?, timeStr: String?): Long {
        // -1 is returned for a failed parse, including a null or non-matching string or a null
        // template.
        var res: Long = -1
        try {
            // This reuses the default-locale per-thread formatter, so the text is read in whatever
            // zone that formatter currently holds.
            val formater = formater
            formater.applyPattern(template)
            res = formater.parse(timeStr).time
        } catch (e: Exception) {
            Log.e(TAG, "BDError", e)
        }
        return res
    }

    fun isLeapYear(currentTimeMillis: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        val year = calendar[Calendar.YEAR]
        // Gregorian rule, for example 2000 is leap and 1900 is not; the year is taken in the
        // default time zone.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
    }

    private fun getLastDayOfMonth(currentTimeInMills: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeInMills
        // Gives 28 to 31, depending on the month and on whether the year is a leap year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }


    private fun getLastDayOfYear(currentTimeInMills: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeInMills
        // Gives 365 or 366; used to spot the last two days of the previous year when a year
        // boundary has been crossed.
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR)
    }

    private fun isTargetDayOfYear(currentTimeInMills: Long, day: Int): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeInMills
        val dayOfYear = calendar[Calendar.DAY_OF_YEAR]
        return dayOfYear == day
    }

    /**
     * Future instants get full date and time; today gives HH:mm; one calendar day back gives
     * "昨天HH:mm", two days back gives "前天HH:mm"; older instants this year give MM/dd HH:mm, and
     * anything earlier gives yyyy/MM/dd. Days are calendar days, not 24-hour spans.
     */
    fun timeToString(eventTime: Long): String {
        var returnValue: String
        val currentTimeMillis = System.currentTimeMillis()
        //未来事件
        if (eventTime > currentTimeMillis) return timeToStr(YYYY_MM_DD_HH_MM_SLASH, eventTime)
        val currentCalendar = Calendar.getInstance()
        val eventCalendar = Calendar.getInstance()
        currentCalendar.timeInMillis = currentTimeMillis
        eventCalendar.timeInMillis = eventTime

        //今天,昨天,前天,今年
        val currentYear = currentCalendar[Calendar.YEAR]
        val eventYear = eventCalendar[Calendar.YEAR]
        val currentDayOfYear = currentCalendar[Calendar.DAY_OF_YEAR]
        val eventDayOfYear = eventCalendar[Calendar.DAY_OF_YEAR]

        // Day-of-year values cannot be compared across a year boundary, so the previous year is
        // checked against its own last and second-to-last day.
        if (currentYear > eventYear) {
            if (currentYear - eventYear == 1) {
                // 跨年时的昨天、前天
                val eventLastDayOfYear = getLastDayOfYear(eventTime)
                val isLastDayOfYear = isTargetDayOfYear(eventTime, eventLastDayOfYear)
                val isBeforeLastDayOfYear = isTargetDayOfYear(eventTime, eventLastDayOfYear - 1)
                // Example: on day 1 of the year, an event on day 365 of a 365-day previous year is
                // "昨天", and one on day 364 is "前天".
                if (currentDayOfYear == 1) {
                    if (isLastDayOfYear)
                        returnValue = "昨天" + timeToStr(HH_MM, eventTime)
                    else if (isBeforeLastDayOfYear)
                        returnValue = "前天" + timeToStr(HH_MM, eventTime)
                    else
                        returnValue = timeToStr(YYYY_MM_DD_SLASH, eventTime)
                } else if (currentDayOfYear == 2 && isLastDayOfYear) {
                    returnValue = "前天" + timeToStr(HH_MM, eventTime)
                } else {
                    returnValue = timeToStr(YYYY_MM_DD_SLASH, eventTime)
                }
            } else {
                returnValue = timeToStr(YYYY_MM_DD_SLASH, eventTime)
            }
        } else if (currentYear == eventYear) {
            //今天
            if (currentDayOfYear == eventDayOfYear) returnValue = timeToStr(HH_MM, eventTime) else if (currentDayOfYear - eventDayOfYear == 1)
                returnValue = "昨天" + timeToStr(HH_MM, eventTime) else if (currentDayOfYear - eventDayOfYear == 2)
                returnValue = "前天" + timeToStr(HH_MM, eventTime) else if (currentDayOfYear - eventDayOfYear < 3) {
                returnValue = if (currentDayOfYear - eventDayOfYear < 4) timeToStr(MM_DD_HH_MM_SLASH, eventTime) else timeToStr(MM_DD_HH_MM_SLASH, eventTime)
            } else
                returnValue = timeToStr(MM_DD_HH_MM_SLASH, eventTime)

        } else {
            returnValue = timeToStr(YYYY_MM_DD_SLASH, eventTime)
        }
        return returnValue
    }

    // 把http GMT 格式的 GMT时间 格式化成系统时间,wed, 28 mar 2018 09:57:27 GMT
    fun TIME_HTTP_GMT_strToTime(timeStr: String?): Long {
        // US symbols let English names such as "Wed" and "Mar" parse whatever the device locale
        // is.
        val symbols = DateFormatSymbols(Locale.US)
        val formater = usFormater
        formater.dateFormatSymbols = symbols
        formater.applyLocalizedPattern(TIME_HTTP_GMT)
        // This sets the US formatter to GMT for this thread, and the zone stays in place for later
        // uses of that formatter.
        formater.timeZone = getTimeZone(0)
        try {
            return formater.parse(timeStr).time
        } catch (e: ParseException) {
            // On a parse error the stack trace is printed and -1 is returned.
            e.printStackTrace()
        }
        return -1
    }

    // 把系统时间格式化成http的 GMT 格式,wed, 28 mar 2018 09:57:27 GMT
    fun TIME_HTTP_GMT(time: Long): String {
        // Formats in GMT through the US formatter; the zone remains on that formatter afterwards.
        return timeToStr(TIME_HTTP_GMT, time, usFormater, getTimeZone(0))
    }

    // 2017-01-09 18:20:25
    fun YYYY_MM_DD_HH_MM_SS(time: Long): String {
        return timeToStr(YYYY_MM_DD_HH_MM_SS, time)
    }

    // 2017-01-09 18:20:25.123
    fun YYYY_MM_DD_HH_MM_SS_SSS(time: Long): String {
        return timeToStr(YYYY_MM_DD_HH_MM_SS_SSS, time)
    }

    // 2017_01_09_18_20_25_123
    fun YYYY_MM_DD_HH_MM_SS_SSS_UNDERL(time: Long): String {
        return timeToStr(YYYY_MM_DD_HH_MM_SS_SSS_UNDERL, time)
    }

    // 2017-01-09 18:20
    fun YYYY_MM_DD_HH_MM(time: Long): String {
        return timeToStr(YYYY_MM_DD_HH_MM, time)
    }

    // 2017-01-09
    fun YYYY_MM_DD(time: Long): String {
        return timeToStr(YYYY_MM_DD, time)
    }

    // 2017_01_09
    fun YYYY_MM_DD_UNDERL(time: Long): String {
        return timeToStr(YYYY_MM_DD_UNDERL, time)
    }

    // 2017/01/09
    fun YYYY_MM_DD_SLASH(time: Long): String {
        return timeToStr(YYYY_MM_DD_SLASH, time)
    }

    // 2017年01月09日
    fun YYYY_MM_DD_CN(time: Long): String {
        return timeToStr(YYYY_MM_DD_CN, time)
    }

    // 17/01/09
    fun YY_MM_DD_SLASH(time: Long): String {
        return timeToStr(YY_MM_DD_SLASH, time)
    }

    // 01月09日
    fun MM_DD_CN(time: Long): String {
        return timeToStr(MM_DD_CN, time)
    }

    // 01/09
    fun MM_DD_SLASH(time: Long): String {
        return timeToStr(MM_DD_SLASH, time)
    }

    // 18:20:25
    fun HH_MM_SS(time: Long): String {
        return timeToStr(HH_MM_SS, time)
    }

    /**
     * Example output: 18_20_25.
     */
    fun HH_MM_SS_UNDERL(time: Long): String {
        return timeToStr(TimeUtils.HH_MM_SS_UNDERL, time)
    }

    // 18:20
    fun HH_MM(time: Long): String {
        return timeToStr(HH_MM, time)
    }

    // 2017-01-09   下午18时20分
    fun YYYY_MM_DD_A_HH_MM(time: Long): String {
        return timeToStr(YYYY_MM_DD_A_HH_MM, time)
    }

    // 2017-01-09   下午6:20
    fun YYYY_MM_DD_A_HH_MM_SIMPLE_12(time: Long): String {
        return timeToStr(YYYY_MM_DD_A_HH_MM_SIMPLE_12, time)
    }

    /**
     * Clamps the offset to ±12 whole hours and builds a custom zone id, for example -5 gives
     * "GMT-5", 15 gives "GMT+12", and 0 gives "GMT".
     */
    private fun getTimeZone(timezone: Int): TimeZone {
        var absZone = Math.abs(timezone)
        if (absZone > 12)
            absZone = 12
        if (timezone == 0)
            return TimeZone.getTimeZone("GMT")
        val sb = StringBuilder()
        sb.append("GMT").append(if (timezone < 0) "-" else "+").append(absZone)
        return TimeZone.getTimeZone(sb.toString())
    }

    /**
     * 判断给出的时间属于周几
     *
     * @param time
     * @return 0代表周日 6代表周6，需要转换周一应该返回1
     */
    fun getWeekDay(time: Long): Int {
        // Day of week is read in the default time zone; 0 is returned only when no WEEK_DAYS entry
        // matches.
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        val day = cal[Calendar.DAY_OF_WEEK]
        for (i in WEEK_DAYS.indices) {
            if (WEEK_DAYS[i] == day) {
                return i
            }
        }
        return 0
    }

    /**
     * Return the week day name, e.g. "星期日"
     *
     * @param date
     * @param shortName
     * @return The String of the day of week and the unit.
     * @see .WEEK_INDEX
     */
    @JvmOverloads
    fun getWeekDayStr(date: Long, shortName: Boolean = false): String {
        // Example: a Monday gives index 1, so the result is "星期一", or "周一" when shortName is true.
        var dayOfWeek = getWeekDay(date)
        if (dayOfWeek < 0 || dayOfWeek > 6) {
            dayOfWeek = 0
        }
        var unit = "星期"
        if (shortName) {
            unit = "周"
        }
        return unit + TimeUtils.WEEK_INDEX[dayOfWeek]
    }

    /**
     * 返回指定日期属于的月份,值域为[0,11]
     *
     * @param time
     * @return 0-11
     */
    fun getMonth(time: Long): Int {
        // January is 0, which lines up with the index of MONTH_INDEX.
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        return cal[Calendar.MONTH]
    }

    /**
     * 输入一个时间，返回当天0点
     *
     * @param time
     * *
     * @return
     */
    fun getZeroTime(time: Long): Long {
        // Midnight at the start of that day in the default time zone; the date part is kept and
        // the time-of-day fields are zeroed.
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.timeInMillis
    }

    /**
     * 获取指定时间周一的零点
     *
     * @param time
     * @return
     */
    fun getMondayZeroTime(time: Long): Long {
        val cal = Calendar.getInstance()
        // 按周日开始的一周取周一，周日再退一周，与设备的每周首日无关
        cal.firstDayOfWeek = Calendar.SUNDAY
        // With Sunday as the first day of the week, setting Monday moves inside the
        // Sunday–Saturday week: a Wednesday moves back 2 days, but a Sunday moves forward 1 day,
        // so one week is taken off to land 6 days earlier.
        cal.timeInMillis = time
        val isSunday = cal[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY
        cal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        if (isSunday) {
            // 比如当前时间是周日，所以对比的日期应该是下周
            cal.add(Calendar.WEEK_OF_YEAR, -1)
        }
        return getZeroTime(cal.timeInMillis)
    }

    /**
     * 获取指定时间，周日的零点
     *
     * @param time
     * @return
     */
    fun getSundayZeroTime(time: Long): Long {
        val cal = Calendar.getInstance()
        // 周一开始的一周里，周日是最后一天，与 getMondayZeroTime 同一周
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.timeInMillis = time
        // In a Monday–Sunday week, a Wednesday moves forward 4 days to its Sunday, which closes
        // the same week that getMondayZeroTime opens.
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        return getZeroTime(cal.timeInMillis)
    }

    /**
     * 是否在八小时睡觉里面
     *
     * @return
     */
    fun withinHourOfSleep(): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = System.currentTimeMillis()
        val hour = cal[Calendar.HOUR_OF_DAY]
        // True from 23:00 through 06:59 local time, which is eight hours.
        return hour >= 23 || hour <= 6
    }

    /**
     * 判断两个时间是否为同一天
     *
     * @param d1
     * @param d2
     * @return
     */
    fun isSameDay(d1: Long, d2: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = d1
        val year1 = cal[Calendar.YEAR]
        val day1 = cal[Calendar.DAY_OF_YEAR]
        cal.timeInMillis = d2
        // Both the year and the day of year must match, because day 10 of two different years
        // would otherwise compare equal.
        return year1 == cal[Calendar.YEAR] && day1 == cal[Calendar.DAY_OF_YEAR]
    }

    /**
     * 判断两个时间是否为同一个星期
     *
     * @param d1
     * @param d2
     * @return
     */
    fun isSameWeek(d1: Long, d2: Long): Boolean {
        val cal = Calendar.getInstance()
        // 比较两周的首日：跨年的一周在年末与年初的周序号不同
        cal.timeInMillis = d1
        // Here the week start comes from the calendar's own firstDayOfWeek, which depends on the
        // locale, unlike the fixed choices in getMondayZeroTime and getSundayZeroTime.
        cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
        val year1 = cal[Calendar.YEAR]
        val firstDay1 = cal[Calendar.DAY_OF_YEAR]
        cal.timeInMillis = d2
        cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
        // Example: two days in one week that crosses the new year both move back to the same
        // December start day, so the week is found to be the same even though the years differ.
        return year1 == cal[Calendar.YEAR] && firstDay1 == cal[Calendar.DAY_OF_YEAR]
    }

    /**
     * 判断两个时间是否为同一个月
     *
     * @param d1
     * @param d2
     * @return
     */
    fun isSameMonth(d1: Long, d2: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = d1
        val year1 = cal[Calendar.YEAR]
        val month1 = cal[Calendar.MONTH]
        cal.timeInMillis = d2
        // Both year and month must match, because Calendar.MONTH repeats every year.
        return year1 == cal[Calendar.YEAR] && month1 == cal[Calendar.MONTH]
    }

    fun addHours(date: Long, hours: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = date
        // Calendar.add carries overflow into the day, month and year; a negative count moves
        // backwards.
        cal.add(Calendar.HOUR_OF_DAY, hours)
        return cal.timeInMillis
    }

    fun addDays(date: Long, days: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = date
        // Adds calendar days, so month and year rollover is handled by Calendar, for example the
        // last day of a month plus 1 gives the 1st of the next month.
        cal.add(Calendar.DAY_OF_MONTH, days)
        return cal.timeInMillis
    }

    fun addWeeks(date: Long, weeks: Int): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = date
        // Moves by whole 7-day weeks, and the day of week stays the same.
        cal.add(Calendar.WEEK_OF_YEAR, weeks)
        return cal.timeInMillis
    }

    /**
     * 计算两个时间相差分钟数,返回值 >= 0
     *
     * @param d1
     * @param d2
     * @return
     */
    fun calDateSubInMinute(d1: Long, d2: Long): Double {
        // The division is done on Long before the conversion to Double, so the result is always a
        // whole number of minutes: 90,500 ms gives 1.0.
        return abs(((d1 - d2) / 1000 / 60).toDouble())
    }

    /**
     * 计算两个时间相差小时数目,返回值 >= 0
     *
     * @param d1
     * @param d2
     * @return
     */
    fun calcDateSubInHour(d1: Long, d2: Long): Long {
        // Truncated to whole hours: 5,399,999 ms gives 1.
        return Math.abs((d1 - d2) / 1000 / 60 / 60)
    }

    /**
     * 计算两个时间相差天数,注意这里，会先计算两个时间对于的当天0点时间，然后计算差值
     *
     * @param d1
     * @param d2
     * @return
     */
    fun calcDateSubInDay(d1: Long, d2: Long): Int {
        var d1 = d1
        var d2 = d2
        d1 = getZeroTime(d1)
        d2 = getZeroTime(d2)
        // Both values are first moved to midnight, so 23:59 and 00:01 on the next day count as 1
        // day, not 0.
        return (abs(d1 - d2) / 1000 / 60 / 60 / 24).toInt()
    }

    /**
     * 计算两个时间相差周数
     *
     * @param d1
     * @param d2
     * @return
     */
    fun calcDateSubInWeek(d1: Long, d2: Long): Int {
        var d1 = d1
        var d2 = d2
        d1 = getMondayZeroTime(d1)
        d2 = getMondayZeroTime(d2)
        // Both values are first moved to their Monday midnight, so a Sunday and the following
        // Monday count as 1 week apart.
        return (abs(d1 - d2) / 1000 / 60 / 60 / 24 / 7).toInt()
    }

    /**
     * Parse a duration in milliseconds into an int array [days, hours, minutes,
     * seconds].
     */
    fun parseDuration(duration: Long): IntArray {
        var duration = duration
        var days = 0
        var hours = 0
        var minutes = 0
        var seconds = 0

        // A zero or negative duration gives four zeros.
        if (duration > 0) {
            // Each unit takes the quotient and then keeps the remainder for the next unit:
            // 90,061,000 ms gives [1, 1, 1, 1], and leftover milliseconds are dropped.
            days = (duration / MILLISECONDS_DAY).toInt()
            duration %= MILLISECONDS_DAY
            hours = (duration / MILLISECONDS_HOUR).toInt()
            duration %= MILLISECONDS_HOUR
            minutes = (duration / MILLISECONDS_MINUTE).toInt()
            duration %= MILLISECONDS_MINUTE
            seconds = (duration / MILLISECONDS_SECOND).toInt()
        }

        return intArrayOf(days, hours, minutes, seconds)
    }
}
