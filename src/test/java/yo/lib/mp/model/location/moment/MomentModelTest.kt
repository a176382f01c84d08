/*
 * Checks MomentModel for a Berlin location. apply copies the weather and computes astro and day,
 * and changes to location info or weather produce deltas unless the model is disabled. Requests
 * made before the controller runs merge into one delta, and a request made during delivery causes
 * another delivery. A request from another thread prints a warning. Every delta reaches the tests
 * through the listener, which records it in deltas.
 */
package yo.lib.mp.model.location.moment

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Instant
import o6.Threads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.weather.MomentWeather

class MomentModelTest {
    private val controller = Threads.currentController()
    /**
     * Every delivered delta in order; tests count it to see how many deliveries ran.
     */
    private val deltas = ArrayList<MomentModelDelta>()
    private val listener = object : EventListener<DeltaEvent?> {
        override fun onEvent(value: DeltaEvent?) {
            deltas.add(value!!.data as MomentModelDelta)
        }
    }

    private fun berlinModel(time: String): Pair<Location, MomentModel> {
        controller.timeMs = Instant.parse(time).toEpochMilli()
        // Time zone 2, temperature 21, wind 3.
        val location = Location(LocationInfo(2f, 52.52, 13.405), MomentWeather(21f, 3f))
        val model = MomentModel(location, "test")
        assertTrue(model.isEnabled)
        model.onChange.add(listener)
        return Pair(location, model)
    }

    @Test
    fun applyCopiesWeatherAndComputesAstroAndDay() {
        val (_, model) = berlinModel("2026-06-20T12:00:00Z")
        model.apply()
        // apply queues the change, and it is delivered as a single full delta only when the
        // controller runs.
        controller.advance(0)
        assertEquals(1, deltas.size)
        assertTrue(deltas[0].all)
        assertEquals(21f, model.weather.temperature.value)
        assertFalse(model.astro.isNight())
        assertTrue(model.day.isWeekend)
        val times = model.day.getSunRiseSetTime()!!
        // Berlin's midsummer day: sunrise near 02:43 GMT, sunset near 19:33 GMT
        assertEquals(Instant.parse("2026-06-20T02:43:00Z").toEpochMilli().toDouble(), times.sunrise().toDouble(), 180000.0)
        assertEquals(Instant.parse("2026-06-20T19:33:00Z").toEpochMilli().toDouble(), times.sunset().toDouble(), 180000.0)

        // The live moment follows the clock: Monday, 01:00 local
        controller.advance(37 * 3600 * 1000L)
        model.apply()
        controller.advance(0)
        assertTrue(model.astro.isNight())
        assertFalse(model.day.isWeekend)
        model.dispose()
    }

    @Test
    fun locationChangesGiveDeltas() {
        val (location, model) = berlinModel("2026-06-20T12:00:00Z")
        controller.advance(0)
        deltas.clear()
        // The new time zone shows in the moment at once. The delta, with location set and all
        // false, arrives on the next run.
        location.info = LocationInfo(-5f, 40.7, -74.0)
        assertEquals(-5f, model.moment.timeZone)
        controller.advance(0)
        assertEquals(1, deltas.size)
        assertNotNull(deltas[0].location)
        assertFalse(deltas[0].all)

        // A weather change gives a full delta and copies the new temperature into the model.
        location.weather = MomentWeather(-3f)
        controller.advance(0)
        assertTrue(deltas[1].all)
        assertEquals(-3f, model.weather.temperature.value)

        // A disabled model delivers nothing for a weather change, so the count stays 2.
        model.isEnabled = false
        location.weather = MomentWeather(5f)
        controller.advance(0)
        assertEquals(2, deltas.size)
        model.dispose()
    }

    @Test
    fun requestsMergeUntilTheRunAndRestartDuringDelivery() {
        val (_, model) = berlinModel("2026-01-05T12:00:00Z")
        // Three requests before a run merge into one delta. invalidateAll after them leaves all
        // true even though one request set it false.
        model.requestDelta()
        model.requestDelta().all = false
        model.invalidateAll()
        controller.advance(0)
        assertEquals(1, deltas.size)
        assertTrue(deltas[0].all)

        // Registered after the recording listener. When the second delivery arrives, deltas
        // already holds 2, so this asks again, and that delivery also happens within the same
        // advance(0), giving 3.
        model.onChange.add(object : EventListener<DeltaEvent?> {
            override fun onEvent(value: DeltaEvent?) {
                if (deltas.size == 2) model.requestDelta()
            }
        })
        model.requestDelta()
        controller.advance(0)
        assertEquals(3, deltas.size)

        // After dispose, a request delivers nothing.
        model.dispose()
        model.requestDelta()
        controller.advance(0)
        assertEquals(3, deltas.size)
    }

    @Test
    fun requestFromAnotherThreadWarns() {
        val (_, model) = berlinModel("2026-01-05T12:00:00Z")
        val err = ByteArrayOutputStream()
        val old = System.err
        System.setErr(PrintStream(err, true))
        try {
            // A request from another thread writes a "thread mismatch" message to System.err,
            // captured here.
            val thread = Thread { model.requestDelta() }
            thread.start()
            thread.join()
        } finally {
            System.setErr(old)
        }
        assertTrue(err.toString().contains("thread mismatch"))
        model.dispose()
    }
}
