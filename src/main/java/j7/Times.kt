package j7

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

object Times {
    /**
     * A time of 0 stands for a time that does not exist, such as a sunrise in the polar night.
     */
    fun isAbsent(time: Long) = time == 0L

    fun hours(time: Long) = (time / 3600000 % 24).toInt()

    fun minutes(time: Long) = (time / 60000 % 60).toInt()
}

object DefaultTimeZones {
    /**
     * Hours from GMT; the host may set it.
     */
    var timeZone = java.util.TimeZone.getDefault().rawOffset / 3600000f

    fun get() = timeZone
}

object TimeFormatter {
    fun format(timeZone: Float, time: Long, withSeconds: Boolean, is24Hour: Boolean, withDate: Boolean): String {
        val pattern = (if (withDate) "yyyy-MM-dd " else "") + (if (is24Hour) "HH:mm" else "h:mm") +
            (if (withSeconds) ":ss" else "") + (if (is24Hour) "" else " a")
        val zone = ZoneOffset.ofTotalSeconds((timeZone * 3600).toInt())
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochMilli(time).atOffset(zone))
    }
}

object HoursFormatter {
    /**
     * 13.75 hours gives "13:45".
     */
    fun format(hours: Float): String {
        val minutes = Math.round(hours * 60)
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60)
    }
}
