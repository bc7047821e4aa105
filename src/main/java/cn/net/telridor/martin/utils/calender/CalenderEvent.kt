/*
 * Holds one calendar entry: id, title, description, link, and start and end times, all defaulting
 * to zero or empty.
 */
package cn.net.telridor.martin.utils.calender

import java.io.Serializable

data class CalenderEvent( var id:Long=0L,
                          var title:String="",
                          var description:String="",
                          var url : String="",
                          var startTime: Long=0L,
                          var endTime: Long=0L
) : Serializable{
}
