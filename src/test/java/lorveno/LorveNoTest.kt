/*
 * Checks LorveNo house parts in the lorveno landscape. The window lights switch on a private
 * timer, follow a weekday and weekend sleep schedule, and respond to play and detach. The hill
 * tint takes the light at distance 500. House smoke follows its on/off events, play, weather and
 * the global smoke-disabled flag. Each test builds its own host, and dispose tears it down
 * afterwards.
 */
package lorveno

import timing.ScheduleEntry
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiUtil
import timing.Timer
import yo.lib.gl.effects.smoke.HouseSmoke
import yo.lib.gl.stage.landscape.parts.HouseSmokePart
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.weather.MomentWeather

class LorveNoTest {
    private lateinit var host: LorvenoHost

    @After
    fun dispose() {
        host.dispose()
    }

    /**
     * Returns a new colour transform filled with the context's light at the given distance, for
     * the named layer when one is given.
     */
    private fun light(distance: Float, layer: String? = null): FloatArray {
        val ct = ColorTransformUtil.create()
        host.context.computeColorTransform(ct, distance, layer)
        return ct
    }

    @Test
    fun lightsFollowTheSunTheSleepScheduleAndPlay() {
        // Friday 20:00 local
        host = LorvenoHost("2026-01-09T19:00:00Z")
        val house = host.landscape.house
        val lights = house.container.getChildByName("lights_mc") as DisplayObjectContainer
        // switchLightTimer is private, so reflection reads it to check when it runs.
        val timerField = LorveNo::class.java.getDeclaredField("switchLightTimer")
        timerField.isAccessible = true
        val timer = timerField.get(house) as Timer
        assertTrue(lights.isVisible)
        assertTrue(timer.isRunning)
        val window = ColorTransformUtil.create()
        // Expected window transform: a fixed tint multiplied by the "light" layer's light at
        // LorveNo.lightDistance.
        ColorTransformUtil.tint(window, 16772989)
        ColorTransformUtil.multiply(window, light(LorveNo.lightDistance, "light"), window)
        for (child in lights.getChildren()) assertArrayEquals(window, child.colorTransform, 1e-6f)
        assertArrayEquals(light(LorveNo.lightDistance), PixiUtil.findSprite(house.container, "body_mc")!!.colorTransform, 1e-6f)

        val seen = HashSet<List<Boolean>>()
        // Six steps of 181 s each. More than one distinct visibility pattern means at least one
        // window flipped on the timer.
        repeat(6) {
            host.advance(181000, 181000)
            seen.add(lights.getChildren().map { it.isVisible })
        }
        assertTrue(seen.size > 1)

        // 23:40, weekday sleep
        host.advance(13200000 - 6 * 181000)
        assertFalse(lights.isVisible)
        assertFalse(timer.isRunning)
        // Saturday 00:30: the weekend sleeps from 2:00
        host.advance(50 * 60000)
        assertTrue(lights.isVisible)
        // Pausing while the lights are on stops the switch timer, and resuming restarts it.
        host.landscape.setPlay(false)
        assertFalse(timer.isRunning)
        host.landscape.setPlay(true)
        assertTrue(timer.isRunning)
        // Saturday noon
        host.advance(11 * 3600000L + 30 * 60000, 60000)
        assertFalse(lights.isVisible)
        assertFalse(timer.isRunning)
        host.landscape.setPlay(false)
        // Twelve hours pass while paused. On resume the lights show, so their state is worked out
        // for the new time when play returns.
        host.advance(12 * 3600000L, 60000)
        host.landscape.setPlay(true)
        assertTrue(lights.isVisible)
        // Detaching also stops the timer.
        host.landscape.detach()
        assertFalse(timer.isRunning)
        // A LorveNo that was never added to a landscape can be disposed on its own.
        LorveNo("house").dispose()
    }

    @Test
    fun bodyTintTakesTheLightAtDistance500() {
        host = LorvenoHost("2026-01-09T15:00:00Z")
        val hill = host.landscape.hillTint.dob!!
        // Copied so that the later comparison sees the old values.
        val before = hill.colorTransform!!.copyOf()
        assertArrayEquals(light(500f), before, 1e-6f)
        host.advance(2 * 3600000L, 60000)
        // Two hours later the tint has changed and still equals the light at distance 500.
        assertFalse(before.contentEquals(hill.colorTransform))
        assertArrayEquals(light(500f), hill.colorTransform, 1e-6f)
    }

    @Test
    fun houseSmokeFollowsFireEventsPlayAndWeather() {
        // 18:30 local, 3 degrees, no wind known
        host = LorvenoHost("2026-01-09T17:30:00Z", MomentWeather(3f))
        val house = host.landscape.house
        val part = HouseSmokePart(700f)
        part.setEvents(listOf(ScheduleEntry(18f, "on"), ScheduleEntry(19f, "off")))
        part.setLocation(10f, -20f)
        // With vectorScale 2, the part's location (10, -20) becomes the smoke position (20, -40).
        host.landscape.vectorScale = 2f
        house.add(part)
        val smoke = part.smoke
        // The part adds its smoke directly to the house container.
        assertTrue(house.container.getChildren().contains(smoke))
        assertEquals(20f, smoke.getX())
        assertEquals(-40f, smoke.getY())
        assertTrue(smoke.getPlay())
        // Unknown (NaN) wind is reported as 0, and the known temperature of 3 passes through.
        assertEquals(0f, smoke.getWindSpeed())
        assertEquals(3f, smoke.getTemperature())
        val puffs = smoke.getChildren().size
        assertTrue(puffs > 0)
        val firstY = smoke.getChildAt(0).getY()
        host.advance(2000)
        // Puffs rise, so the first puff's y decreases over two seconds.
        assertTrue(smoke.getChildAt(0).getY() < firstY)

        host.location.weather = MomentWeather(Float.NaN, 5f)
        host.advance(0)
        // With temperature unknown and wind 5, the smoke reports wind 5 and temperature 10.
        assertEquals(5f, smoke.getWindSpeed())
        assertEquals(10f, smoke.getTemperature())

        host.landscape.setPlay(false)
        assertFalse(smoke.getPlay())
        host.landscape.setPlay(true)
        assertTrue(smoke.getPlay())
        // 31 minutes from 18:30 pass the 19:00 "off" event, so the smoke stops and holds no puffs.
        host.advance(31 * 60000, 60000)
        assertFalse(smoke.getPlay())
        assertEquals(0, smoke.getChildren().size)

        val parts = house.children.size
        // While the global flag is set, add puts no part on the house. finally resets the flag
        // even if add throws.
        Landscape.isSmokeDisabled = true
        try {
            HouseSmokePart.add(house, 0f, 0f, 700f)
        } finally {
            Landscape.isSmokeDisabled = false
        }
        assertEquals(parts, house.children.size)
        // The smoke added earlier is still in the container.
        assertTrue(host.landscape.house.container.getChildren().any { it is HouseSmoke })
    }
}
