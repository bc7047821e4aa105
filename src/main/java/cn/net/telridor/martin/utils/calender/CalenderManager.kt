/*
 * Adds and removes events in the system calendar through the CalendarContract content provider.
 * insertCalenderEvent first resolves a calendar id, taking an existing calendar or creating a
 * local one, then inserts the event and a five-minute alert reminder for it. deleteCalenderEvent
 * removes the event row and then its reminders by the same id. Failures are caught and passed to
 * Dog.d, showing up only as a -1 id or a 0 count.
 */
package cn.net.telridor.martin.utils.calender

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import cn.briletia.gumpert.common.utils.Dog
import cn.briletia.gumpert.common.utils.ext.permission.isGranted
import java.util.TimeZone

object CalenderManager {
    const val TAG = "CalenderManager"
    private const val CALENDAR_NAME = "BlackLord"
    private const val CALENDAR_ACCOUNT_NAME = "BlackLord"
    private const val CALENDAR_DISPLAY_NAME = "We车"

    /**
     * True when WRITE_CALENDAR is not granted; createCalendarAccount relies on it to skip its
     * insert.
     */
    fun needRequestPermission(context: Context): Boolean {
        return !context.isGranted(Manifest.permission.WRITE_CALENDAR)
    }

    /**
     * Returns the id of the calendar with the highest access level, since rows are sorted
     * ascending and the last one is taken. When no calendar exists a local one is created and its
     * id returned, or -1 if that fails.
     */
    private fun queryCalenderAccountID(context: Context): Long {
        // Stays -1 when the query throws, which sends control to the creation fallback below.
        var calendarId: Long = -1
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                null, null, null, "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} ASC ")
            // The early return still runs the finally block, so a non-null cursor is closed.
            if (cursor == null || cursor.count == 0) return createCalendarAccount(context)
            // Rows are sorted by access level ascending, so the last row has the highest level,
            // for example an owner calendar over a read-only one.
            cursor.moveToLast()
            val idIndex: Int = cursor.getColumnIndex(CalendarContract.Calendars._ID)
            calendarId = cursor.getLong(idIndex)
            cursor.close()
        } catch (e: Exception) {
            Dog.d(TAG, "query account id failed ," + e.message)
        } finally {
            cursor?.close()
        }
        // Reached after an exception too, so a failed query also tries to create a calendar.
        if (calendarId == -1L) {
            calendarId = createCalendarAccount(context)
        }
        return calendarId
    }

    /**
     * Builds a visible, owner-level local calendar in the device time zone and returns its new row
     * id, or -1 when permission is missing or the insert returns null.
     */
    private fun createCalendarAccount(context: Context): Long {
        var uri = CalendarContract.Calendars.CONTENT_URI
        val account = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
            put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME)
            put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1)
            put(CalendarContract.Calendars.MAX_REMINDERS, 8)
            put(CalendarContract.Calendars.ALLOWED_REMINDERS, "0,1,2,3,4")
            put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, "0,1,2")
            put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, "0,1,2")
        }

        // The calendar is inserted as a sync adapter, with the account name and type given in the
        // query, as the provider requires for Calendars writes.
        uri = uri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "calendar_location")
            .build()
        if (!this.needRequestPermission(context)) {
            context.contentResolver.insert(uri, account)?.apply {
                // parseId reads the numeric id at the end of the returned row uri.
                return ContentUris.parseId(this)
            }
        }
        return -1
    }

    /**
     * Returns the new event id, or -1 on failure; a -1 calendar id from the lookup is still
     * written, and the insert is tried with it.
     */
    fun insertCalenderEvent(context: Context, event: CalenderEvent): Long {
        val dbId = queryCalenderAccountID(context)
        val value = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, dbId)
            put(CalendarContract.Events.TITLE, event.title)
            put(CalendarContract.Events.DESCRIPTION, event.description)
            put(CalendarContract.Events.CUSTOM_APP_URI, event.url)
            put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.packageName)
            put(CalendarContract.Events.DTSTART, event.startTime)
            put(CalendarContract.Events.DTEND, event.endTime)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT)
            put(CalendarContract.Events.ALL_DAY, false)
            put(CalendarContract.Events.STATUS, true)
            put(CalendarContract.Events.HAS_ALARM, true)
            put(CalendarContract.Events.HAS_ATTENDEE_DATA, true)
        }

        var eventId: Long = -1
        val uri = CalendarContract.Events.CONTENT_URI
        val contentResolver = context.contentResolver
        try {
            val insertUri: Uri? = contentResolver.insert(uri, value)
            // A null uri or path segment throws here, so eventId stays -1 and no reminder is
            // added.
            eventId = insertUri!!.lastPathSegment!!.toLong()

            val reminderValue = ContentValues()
            reminderValue.put(CalendarContract.Reminders.EVENT_ID, eventId)
            // An alert fires five minutes before DTSTART.
            reminderValue.put(CalendarContract.Reminders.MINUTES, 5)
            reminderValue.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValue)
        } catch (e: Exception) {
            Dog.d(TAG, "插入系统日历失败：\n" + e)
        }
        return eventId
    }

    /**
     * Returns the number of event rows deleted, 0 when none matched or the delete threw; reminder
     * rows for that id are removed afterwards and their count is not returned.
     */
    fun deleteCalenderEvent(context: Context, eventId: Long): Int {
        val uri = CalendarContract.Events.CONTENT_URI
        val contentResolver = context.contentResolver
        val selection = "(${CalendarContract.Events._ID} = ?)"
        var result = 0
        val selectionArgs = arrayOf(eventId.toString())
        try {
            // If this delete throws, the reminder delete is skipped too.
            result = contentResolver.delete(uri, selection, selectionArgs)

            val reminderSelectionArgs = arrayOf(eventId.toString())
            val reminderSelection = "(${CalendarContract.Reminders.EVENT_ID} = ?)"
            contentResolver.delete(CalendarContract.Reminders.CONTENT_URI, reminderSelection, reminderSelectionArgs)
        } catch (e: Exception) {
            Dog.d(TAG, "删除系统日历失败：\n" + e)
        }
        return result
    }
}
