/*
 * Checks horse and cow sources built from the horse atlas and the stop poses of the Horse actor.
 * It then follows a WalkingHorsePart through the lorveno landscape: walking in, browsing,
 * answering taps with a sound and an idle stand, flying after repeated taps, and turning at a
 * closed border. Finally the private exit timer, tied to landscape play, walks the horse out, and
 * the part drops and disposes it.
 */
package lorveno

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.Point
import timing.Timer
import yo.lib.gl.animals.horse.Horse
import yo.lib.gl.animals.horse.script.HorseBrowseScriptAlpha
import yo.lib.gl.animals.horse.script.HorseFlyScript
import yo.lib.gl.animals.horse.script.HorseStandIdleScript
import yo.lib.gl.animals.horse.script.HorseWalkScript
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsePart
import yo.lib.sound.HorseSoundController

class HorseTest {
    private val atlas = yo.lib.mp.gl.core.GlCore.get().getCoreTexturesRepo().horseAtlas

    /**
     * The name of the single track now in the horse's track stack. single() throws if the stack
     * holds zero tracks or more than one.
     */
    private fun shown(horse: Horse) = horse.trackStack.getChildren().single().name

    @Test
    fun horseSourceTracksAndStop() {
        val horse = Horse.createHorseSource(Horse.ROLE_HORSE, atlas)!!.tracks
        // The horse-role tracks must match HORSE_TRACKS_INFO by name and frame count, in the same
        // order.
        assertEquals(Horse.HORSE_TRACKS_INFO.map { it.name to it.nframes }, horse.map { it.name to it.frames.size })
        val walk = horse.first { it.name == Horse.WALK }
        assertEquals(listOf(14.25f, 28f), listOf(walk.pivotX, walk.pivotY))
        assertEquals(19.75f, horse.first { it.name == Horse.TURN }.pivotX)
        val cowTurn = Horse.createHorseSource(Horse.ROLE_COW, atlas)!!.tracks.first { it.name == Horse.TURN }
        assertEquals(listOf(283, 22.75f, 19.5f), listOf(cowTurn.frames.size, cowTurn.pivotX, cowTurn.pivotY))
        // A null atlas yields null, not an error. The loop below checks two cases that do throw
        // IllegalStateException: role 2, and an atlas with no entries.
        assertNull(Horse.createHorseSource(Horse.ROLE_HORSE, null))
        for (call in listOf({ Horse.createHorseSource(2, atlas) }, { Horse.createHorseSource(Horse.ROLE_HORSE, TextureAtlas(mapOf())) })) {
            try {
                call()
                throw AssertionError("no exception")
            } catch (e: IllegalStateException) {
            }
        }
        val actor = Horse(Horse.ROLE_HORSE, horse)
        // A freshly built actor shows the HEAD_DOWN track.
        assertEquals(Horse.HEAD_DOWN, shown(actor))
        actor.headDown = true
        actor.firstLeg = 1
        // stop picks its track from headDown and firstLeg. Head down with firstLeg 1 gives
        // STOP_WALK_HEAD_DOWN_LEFT; head up with firstLeg 0 gives STOP_WALK_RIGHT.
        actor.stop()
        assertEquals(Horse.STOP_WALK_HEAD_DOWN_LEFT, shown(actor))
        actor.headDown = false
        actor.firstLeg = 0
        actor.stop()
        assertEquals(Horse.STOP_WALK_RIGHT, shown(actor))
    }

    @Test
    fun horseWalksInTurnsAnswersTapsFliesAndExits() {
        // Saturday, then Wednesday noon
        LorvenoHost("2026-01-10T11:00:00Z").apply {
            // This short-lived host only checks the name and colour chosen at the Saturday start
            // time. It is disposed before the main host is built.
            val part = landscape.horses.children.single() as WalkingHorsePart
            assertEquals(listOf<Any>("Billy", 0xbf9260), listOf(part.horseName, part.color))
            dispose()
        }
        val host = LorvenoHost("2026-01-07T11:00:00Z")
        val horses = host.landscape.horses
        val part = horses.children.single() as WalkingHorsePart
        val horse = part.horse
        assertEquals(listOf<Any>("Millie", 0xffffff), listOf(part.horseName, part.color))
        val browsing = setOf(Horse.GRAZE_LEFT, Horse.GRAZE_RIGHT, Horse.WALK_HEAD_DOWN)
        // Only the left entrance is open: in from the stage's left edge, walking right
        part.area.leftBorder = -1000f
        part.walkIn()
        // walkIn places the horse at screen x -25, left of the stage edge, facing direction 2. One
        // second later it has moved right.
        assertEquals(listOf<Any>(-25f, 2), listOf(horse.getScreenX(), horse.getDirection()))
        host.advance(1000, 100)
        assertTrue(horse.getScreenX() > -25f)
        host.advance(5000, 100)
        // Within six more seconds it is on one of the browsing tracks.
        assertTrue(shown(horse) in browsing)
        part.area.leftBorder = 100f
        horse.setWorldX(400f)

        val stage = host.landscape.requireStage()
        fun tap() {
            // Converts the horse's local origin to global coordinates, so the stage tap lands on
            // the horse.
            val p = horse.localToGlobal(Point(), Point())
            stage.tap(p.x, p.y)
        }
        val sounds = host.landscape.soundManager.played
        tap()
        // One tap plays exactly one sound, a neigh or a snort, and switches the horse to the
        // stand-idle script. Nine seconds later it is browsing again.
        assertTrue(sounds.single().first in HorseSoundController.NEIGH + HorseSoundController.SNORT)
        assertTrue(horse.script is HorseStandIdleScript)
        host.advance(9000, 100)
        assertTrue(horse.script is HorseBrowseScriptAlpha)

        val ground = horse.getWorldY()
        // Three taps start flying. Smaller world y is higher: after 500 ms the horse is above the
        // ground, and a further tap plus 500 ms leaves it higher still. Ten seconds later it is
        // back at its ground y and browsing.
        repeat(3) { tap() }
        assertTrue(horse.script is HorseFlyScript)
        host.advance(500, 100)
        val height = horse.getWorldY()
        tap()
        host.advance(500, 100)
        assertTrue(horse.getWorldY() < height && height < ground)
        host.advance(10000, 100)
        assertEquals(ground, horse.getWorldY())
        assertTrue(horse.script is HorseBrowseScriptAlpha)

        // The right border is closed
        horse.setWorldX(640f)
        // Walking from 640 toward 800 runs into the closed right border, so within a second the
        // horse shows TURN. Up to 80 more 100 ms steps bring it back to browsing.
        horse.runScript(HorseWalkScript(horse).apply { setTargetX(800f) })
        host.advance(1000, 100)
        assertEquals(Horse.TURN, shown(horse))
        repeat(80) { if (horse.script !is HorseBrowseScriptAlpha) host.advance(100, 100) }
        assertTrue(horse.script is HorseBrowseScriptAlpha)
        horse.setWorldX(400f)

        // exitTimer is private, so reflection reads it. Landscape setPlay stops the timer and then
        // restarts it.
        val exitTimer = WalkingHorsePart::class.java.getDeclaredField("exitTimer").apply { isAccessible = true }.get(part) as Timer
        host.landscape.setPlay(false)
        assertTrue(!exitTimer.isRunning)
        host.landscape.setPlay(true)
        assertTrue(exitTimer.isRunning)
        // Frozen in place, both entrances open: the exit timer walks it out
        part.area.rightEntrance = true
        // With the horse paused, fifteen minutes let the exit timer fire and install a
        // ScriptGroup. Once the horse plays again it walks head down, and within a minute the part
        // has removed and disposed it.
        horse.setPlay(false)
        host.advance(15 * 60000L, 10000)
        assertTrue(horse.script is rs.lib.mp.script.ScriptGroup)
        horse.setPlay(true)
        host.advance(3000, 100)
        assertEquals(Horse.WALK_HEAD_DOWN, shown(horse))
        host.advance(60000, 100)
        assertTrue(horses.children.isEmpty())
        assertTrue(horse.isDisposed)
        host.dispose()
    }
}
