package rs.lib.mp.time

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import o6.Threads
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher

/**
 * A GMT time in ms and a time zone in hours; setNow() brings it to the thread controller's clock.
 */
class Moment {
    private val controller = Threads.currentController()
    var gmt = controller.timeMs
    var timeZone = 0f
    val onChange = EventDispatcher<Event>()

    val zone: ZoneOffset
        get() = ZoneOffset.ofTotalSeconds((timeZone * 3600).toInt())

    val localDate: LocalDate
        get() = Instant.ofEpochMilli(gmt).atOffset(zone).toLocalDate()

    /**
     * Local hour of the day with its fraction, 13.5 for 13:30.
     */
    val localHour: Float
        get() = Instant.ofEpochMilli(gmt).atOffset(zone).toLocalTime().toSecondOfDay() / 3600f

    fun setNow() {
        gmt = controller.timeMs
        onChange.dispatch(Event(Event.CHANGE))
    }

    override fun toString(): String = "gmt=${Instant.ofEpochMilli(gmt)}, timeZone=$timeZone"
}
