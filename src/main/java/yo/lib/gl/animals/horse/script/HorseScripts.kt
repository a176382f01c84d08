/*
 * Script steps that drive a Horse's position, facing, head flag and animation tracks. Each step
 * does its work in doStart or doTick and calls finish() when done; longer moves run child scripts
 * through runChild and continue in its callback. Facing uses the values 1 and 2, and 3 minus a
 * value swaps them. HorseBrowseScriptAlpha chains children without end by calling its own doStart
 * again from each callback.
 */
package yo.lib.gl.animals.horse.script

import animation.TrackScript
import kotlin.math.abs
import kotlin.math.sign
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.MovieClip
import rs.lib.mp.script.Script
import yo.lib.gl.animals.horse.Horse

open class HorseScript(val horse: Horse) : Script() {
    /**
     * Selects the named track on the horse's track stack, plays it as a child TrackScript, and
     * runs then once that child completes.
     */
    protected fun playTrack(name: String, then: () -> Unit) {
        runChild(TrackScript(horse.trackStack.selectTrack(name)), then)
    }
}

/**
 * Faces the target and walks there, on the head-down track when headDown, telling each step as a
 * control point; completes there.
 */
class HorseWalkScript(horse: Horse) : HorseScript(horse) {
    private var targetX = 0f
    private lateinit var track: MovieClip

    fun setTargetX(value: Float) {
        targetX = value
    }

    fun setTargetScreenX(value: Float) {
        targetX = value
    }

    override fun doStart() {
        // Faces 1 when the target lies at a smaller x, otherwise 2.
        horse.setDirection(if (targetX < horse.getWorldX()) 1 else 2)
        track = horse.trackStack.selectTrack(if (horse.headDown) Horse.WALK_HEAD_DOWN else Horse.WALK)
    }

    override fun doTick(dt: Long) {
        // World units for this tick: meters per second times pixels per meter times vectorScale,
        // times dt in seconds.
        val step = SPEED * Horse.PIXELS_PER_METER * horse.vectorScale * dt / 1000f
        val left = targetX - horse.getWorldX()
        // Snaps to the target when it is within one step, so the horse never overshoots: with 3
        // left and a step of 5 it lands exactly on targetX.
        val arrived = abs(left) <= step
        horse.setWorldX(if (arrived) targetX else horse.getWorldX() + sign(left) * step)
        // Advances one frame per tick, whatever dt is, and wraps at the end of the track.
        track.currentFrame = (track.currentFrame + 1) % track.frames.size
        horse.onControlPoint.dispatch(Event("controlPoint"))
        // The control point is dispatched on the arriving tick too, before the script finishes.
        if (arrived) finish()
    }

    companion object {
        /**
         * Meters a second.
         */
        const val SPEED = 1.2f
    }
}

/**
 * Plays the turn track, then faces the other way.
 */
class HorseTurnScript(horse: Horse) : HorseScript(horse) {
    override fun doStart() {
        playTrack(Horse.TURN) {
            // 3 minus the facing swaps 1 and 2.
            horse.setDirection(3 - horse.getDirection())
            finish()
        }
    }
}

class HorseStopScript(horse: Horse) : HorseScript(horse) {
    override fun doStart() {
        runChild(horse.createStopTrackScript()) { finish() }
    }
}

/**
 * Lifts the head (direction 3) or lowers it (4).
 */
class HorseHeadScript(horse: Horse) : HorseScript(horse) {
    var direction = 4

    override fun doStart() {
        playTrack(Horse.HEAD_DOWN) {
            // direction is read when the track ends, so a change made while it plays still counts.
            horse.headDown = direction == 4
            finish()
        }
    }
}

/**
 * Stands with the head up (3) or down (4) for delay ms.
 */
class HorseStandIdleScript(horse: Horse) : HorseScript(horse) {
    var headDirection = 4
    var delay = 0L
    private var time = 0L

    override fun doStart() {
        horse.headDown = headDirection == 4
        val track = horse.trackStack.selectTrack(Horse.HEAD_DOWN)
        // The head-down track is not played; it is parked on its last frame for head down or its
        // first for head up, as a still pose.
        track.currentFrame = if (horse.headDown) track.frames.size - 1 else 0
    }

    override fun doTick(dt: Long) {
        time += dt
        if (time >= delay) finish()
    }
}

/**
 * Grazes and makes short walks with the head down, until cancelled.
 */
class HorseBrowseScriptAlpha(horse: Horse) : HorseScript(horse) {
    override fun doStart() {
        // Grazes 70% of the time and walks otherwise; either way doStart runs again on completion.
        if (Math.random() < 0.7) {
            playTrack(if (horse.getDirection() == 1) Horse.GRAZE_LEFT else Horse.GRAZE_RIGHT) { doStart() }
            return
        }
        horse.headDown = true
        val walk = HorseWalkScript(horse)
        // The walk goes up to 60 units either side, scaled by vectorScale.
        walk.setTargetX(horse.getWorldX() + g7.RandomUtil.range(-60f, 60f) * horse.vectorScale)
        runChild(walk) { doStart() }
    }
}

/**
 * Each flap of the wings lifts the horse; it falls back and completes on the ground.
 */
class HorseFlyScript(horse: Horse) : HorseScript(horse) {
    var headDirection = 3
    private var groundY = 0f
    private var speedY = 0f

    fun setGroundY(value: Float) {
        groundY = value
    }

    fun wingsFlap() {
        // Smaller y is higher, so a flap adds upward speed; flaps during flight add up.
        speedY -= FLAP_SPEED * horse.vectorScale
    }

    override fun doStart() {
        horse.headDown = headDirection == 4
        horse.trackStack.selectTrack(Horse.WALK)
        wingsFlap()
    }

    override fun doTick(dt: Long) {
        // Gravity pulls speedY back toward down: after one flap at scale 1 (-150), upward motion
        // stops after 1.5 s.
        speedY += GRAVITY * horse.vectorScale * dt / 1000f
        val y = horse.getWorldY() + speedY * dt / 1000f
        // Above the ground the horse only moves; reaching or passing groundY snaps it there and
        // finishes.
        if (y < groundY) {
            horse.setWorldY(y)
            return
        }
        horse.setWorldY(groundY)
        finish()
    }

    companion object {
        const val FLAP_SPEED = 150f
        const val GRAVITY = 100f
    }
}
