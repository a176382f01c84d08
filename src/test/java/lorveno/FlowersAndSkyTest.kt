/*
 * Drives the lorveno landscape through LorvenoHost and checks two parts. Flower rotation follows
 * the wind, freezes while paused or detached, and the flowers carry the context's light transform.
 * The sky stub tracks the sky colour only while its view is on a stage.
 */
package lorveno

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.gl.stage.landscape.parts.LandscapeStubOfSky
import yo.lib.mp.model.weather.MomentWeather

class FlowersAndSkyTest {
    // Wednesday 12:00 local
    private val host = LorvenoHost("2026-01-07T11:00:00Z")

    @After
    fun dispose() {
        host.dispose()
    }

    @Test
    fun flowersSwayInTheWindAndTakeTheLight() {
        val part = host.landscape.flowers
        // Each child of the part's container is a group, and the swaying flowers are the children
        // of those groups.
        val flowers = part.container.getChildren().flatMap { (it as DisplayObjectContainer).getChildren() }
        // The container sits at y 600, the bottom edge of the 800 × 600 stage the host builds.
        assertEquals(0f, part.container.getX())
        assertEquals(600f, part.container.getY())
        host.advance(5000)
        // The host's default weather has wind NaN (unknown), and five seconds of that leave every
        // flower unrotated.
        assertTrue(flowers.all { it.rotation == 0f })

        host.location.weather = MomentWeather(0f, 10f)
        host.advance(5000)
        assertTrue(flowers.all { it.rotation > 0f })
        val light = ColorTransformUtil.create()
        // The expected light at distance 10, which every flower's colour transform must match.
        host.context.computeColorTransform(light, 10f)
        for (flower in flowers) assertArrayEquals(light, flower.colorTransform, 1e-6f)

        host.landscape.setPlay(false)
        // Rotations taken while paused must be unchanged after another five seconds.
        val paused = flowers.map { it.rotation }
        host.advance(5000)
        assertEquals(paused, flowers.map { it.rotation })

        host.landscape.detach()
        host.view.pan = 50f
        host.landscape.setPlay(true)
        host.landscape.attach(host.view)
        // With the view panned by 50, re-attaching places the part at x -50, the negated pan.
        assertEquals(-50f, part.dob!!.getX())
        host.landscape.detach()
        val detached = flowers.map { it.rotation }
        host.location.weather = MomentWeather(0f, 20f)
        host.advance(5000)
        // After detaching, even a stronger wind of 20 leaves the rotations frozen.
        assertEquals(detached, flowers.map { it.rotation })
    }

    @Test
    fun skyStubTakesTheSkyColourOnStage() {
        val sky = host.view.getChildAt(0) as LandscapeStubOfSky
        // On stage, the stub starts with skyModel.getColor(255). Overcast weather switches it to
        // the context's overcast colour after one controller run.
        assertEquals(host.view.skyModel.getColor(255), sky.getColor())
        host.location.weather = MomentWeather(overcast = true)
        host.advance(0)
        assertEquals(host.context.skyColors.overcast, sky.getColor())
        host.location.weather = MomentWeather()
        host.advance(0)
        val day = sky.getColor()
        // Taking the view off its stage: eight hours later the sky model's colour has moved on,
        // but the stub keeps its last day colour.
        host.view.parent!!.removeChild(host.view)
        host.advance(8 * 3600000L, 60000)
        assertEquals(day, sky.getColor())
        assertNotEquals(day, host.view.skyModel.getColor(255))
    }
}
