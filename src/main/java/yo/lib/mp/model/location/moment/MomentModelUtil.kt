/*
 * Builds localized text for day length, sunrise and sunset from the sunrise/sunset times of a
 * model's day. Each function throws IllegalStateException when the day has no sunrise/sunset data.
 */
package yo.lib.mp.model.location.moment

import a7.Strings

import j7.DefaultTimeZones
import j7.HoursFormatter
import j7.TimeFormatter
import j7.Times

object MomentModelUtil {
    @JvmStatic
    fun formatDayLength(momentModel: MomentModel): String {
        val label = Strings.get("Day Length")
        val sunRiseSetTime = checkNotNull(momentModel.day.getSunRiseSetTime())
        val sunrise = sunRiseSetTime.sunrise()
        val sunset = sunRiseSetTime.sunset()
        // If either time is absent, the value is the lowercase "Absent" label.
        val valueString = if (Times.isAbsent(sunrise) || Times.isAbsent(sunset)) {
            Strings.get("Absent").lowercase()
        } else {
            // Minutes since midnight; seconds are ignored.
            val minutesOfSunrise = (Times.hours(sunrise) * 60).toFloat() + Times.minutes(sunrise)
            val minutesOfSunset = (Times.hours(sunset) * 60).toFloat() + Times.minutes(sunset)
            val minutesInDay = 1440f
            // Adding a full day keeps the result non-negative: sunrise 06:30 (390) and sunset
            // 20:15 (1215) give 825 minutes, or 13.75 hours; sunrise 03:00 (180) and sunset 00:30
            // (30) give 1290 minutes, or 21.5 hours.
            val deltaMinutes = (minutesOfSunset + minutesInDay - minutesOfSunrise) % minutesInDay
            HoursFormatter.format(deltaMinutes / 60f)
        }
        return "$label $valueString"
    }

    @JvmStatic
    fun formatSunrise(momentModel: MomentModel): String {
        val sunRiseSetTime = checkNotNull(momentModel.day.getSunRiseSetTime())
        val sunrise = sunRiseSetTime.sunrise()
        // A zero timestamp is shown as the lowercase "Absent" label; any other value is formatted
        // in the default time zone.
        val timeString = if (sunrise != 0L) TimeFormatter.format(DefaultTimeZones.get(), sunrise, false, true, false) else Strings.get("Absent").lowercase()
        return Strings.get("Sunrise") + " " + timeString
    }

    @JvmStatic
    fun formatSunset(momentModel: MomentModel): String {
        val sunRiseSetTime = checkNotNull(momentModel.day.getSunRiseSetTime())
        val sunset = sunRiseSetTime.sunset()
        // Same rule as formatSunrise: zero shows "Absent", anything else is a time in the default
        // time zone.
        val timeString = if (sunset != 0L) TimeFormatter.format(DefaultTimeZones.get(), sunset, false, true, false) else Strings.get("Absent").lowercase()
        return Strings.get("Sunset") + " " + timeString
    }

}
