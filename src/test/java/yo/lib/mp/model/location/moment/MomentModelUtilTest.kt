/*
 * Checks the text MomentModelUtil formats for day length, sunrise and sunset from a model applied
 * at midsummer noon UTC. Berlin gives clock times. A polar-day latitude gives "absent". A location
 * with no info makes formatting throw IllegalStateException.
 */
package yo.lib.mp.model.location.moment

import j7.DefaultTimeZones
import java.time.Instant
import o6.Threads
import org.junit.Assert.assertEquals
import org.junit.Test
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo

class MomentModelUtilTest {
    private fun model(info: LocationInfo?): MomentModel {
        val controller = Threads.currentController()
        controller.timeMs = Instant.parse("2026-06-20T12:00:00Z").toEpochMilli()
        val model = MomentModel(Location(info), "test")
        model.apply()
        controller.advance(0)
        return model
    }

    @Test
    fun formatsDayLengthSunriseAndSunset() {
        // Times print two hours ahead of UTC, so a sunrise near 02:43 UTC reads 04:43. The day
        // length of 16:50 is 21:33 minus 04:43.
        DefaultTimeZones.timeZone = 2f
        val model = model(LocationInfo(2f, 52.52, 13.405))
        assertEquals("Day Length 16:50", MomentModelUtil.formatDayLength(model))
        assertEquals("Sunrise 04:43", MomentModelUtil.formatSunrise(model))
        assertEquals("Sunset 21:33", MomentModelUtil.formatSunset(model))
    }

    @Test
    fun polarDayIsAbsent() {
        // At 78.22 N the sun does not set around midsummer, so all three values read "absent".
        val model = model(LocationInfo(2f, 78.22, 15.65))
        assertEquals("Day Length absent", MomentModelUtil.formatDayLength(model))
        assertEquals("Sunrise absent", MomentModelUtil.formatSunrise(model))
        assertEquals("Sunset absent", MomentModelUtil.formatSunset(model))
    }

    @Test(expected = IllegalStateException::class)
    fun dayWithoutRiseSetTimeThrows() {
        // With null location info, the model has no rise and set time, and formatting throws.
        MomentModelUtil.formatSunrise(model(null))
    }
}
