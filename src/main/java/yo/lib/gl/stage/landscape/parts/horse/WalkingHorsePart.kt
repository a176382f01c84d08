/*
 * Places one animal (horse, cow or another role) in a landscape walking area. walkIn brings it in
 * from a side, it browses, and a random 10–15 minute timer later walkOut sends it away. doStart
 * must run before doAttach, doPlay and doDispose's cleanup, because it creates the sound
 * controller and both timers they use. Taps play a role-dependent sound and are counted within a 5
 * s window: the first tap makes it stand idle, a third tap or any tap during flight starts or
 * boosts flight, and flight pauses the exit timer. The horse's control-point events check its
 * position against the area borders, turning it at a closed side and handing the part to the
 * host's onExit past an open side.
 */
package yo.lib.gl.stage.landscape.parts.horse

import g7.RandomUtil

import kotlin.math.max
import kotlin.math.min

import o6.Log

import rs.lib.mp.gl.display.TapListener
import rs.lib.mp.pixi.SharedColorTransform
import rs.lib.mp.pixi.MovieClip
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.TapEvent

import yo.lib.gl.animals.horse.Horse
import yo.lib.gl.animals.horse.script.HorseBrowseScriptAlpha
import yo.lib.gl.animals.horse.script.HorseFlyScript
import yo.lib.gl.animals.horse.script.HorseHeadScript
import yo.lib.gl.animals.horse.script.HorseStandIdleScript
import yo.lib.gl.animals.horse.script.HorseTurnScript
import yo.lib.gl.animals.horse.script.HorseWalkScript
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.sound.HorseSoundController

class WalkingHorsePart @JvmOverloads constructor(
    private val myHost: WalkingHorsesPart,
    val area: HorseWalkingArea,
    role: Int,
    clipSet: Array<MovieClip>,
    id: String? = null,
    name: String? = null
) : LandscapePart(id, name) {
    val horse: Horse
    var horseName = "Millie"
    var color: Int
    var distanceScale = 1f
    /**
     * One-shot timer whose tick calls walkOut; it is created in doStart, and scheduleExit replaces
     * its delay before each start.
     */
    private lateinit var exitTimer: timing.Timer
    /**
     * One-shot 5000 ms timer restarted on every tap; its tick zeroes pressCount, so only taps less
     * than 5 s apart build up towards flight.
     */
    private lateinit var resetPressCountTimer: timing.Timer
    /**
     * Non-null while the fly script runs; it suppresses the border checks, makes taps flap the
     * wings, and stops doPlay from rescheduling the exit.
     */
    private var flyScript: HorseFlyScript? = null
    private var startFlyY = 0f
    private var pressCount = 0
    private lateinit var soundController: HorseSoundController
    private val tapListener: TapListener = TapListener()
    private var turnScript: HorseTurnScript? = null
    private var disposeCount = 0
    /**
     * Scratch point reused by walkIn for stage-to-container coordinate conversion.
     */
    private val tempPoint = Point()

    private val tickExit = object : rs.lib.mp.event.EventListener<rs.lib.mp.event.Event?> {
        override fun onEvent(value: rs.lib.mp.event.Event?) {
            walkOut()
        }
    }

    private val tickResetPressCount = object : rs.lib.mp.event.EventListener<rs.lib.mp.event.Event?> {
        override fun onEvent(value: rs.lib.mp.event.Event?) {
            pressCount = 0
        }
    }

    init {
        this.horse = Horse(role, clipSet)
        setDistance(1000f)
        horse.name = "horse"

        color = 0xffffff
    }

    /**
     * Consumes the tap, then picks a sound: a horse neighs with 5% probability and otherwise
     * snorts, a cow moos, and any other role passes null. Example: the first tap makes pressCount
     * 1 and starts an 8000 ms idle; a second tap within 5 s only plays a sound; a third makes it 3
     * and flies.
     */
    private val onTap: TapListener.Handler = object : TapListener.Handler {
        override fun handle(event: TapEvent) {
            event.consumed = true
            var sound: String?
            if (horse.role == Horse.ROLE_HORSE) {
                if (Math.random() < 0.05) {
                    sound = RandomUtil.pick(HorseSoundController.NEIGH)
                } else {
                    sound = RandomUtil.pick(HorseSoundController.SNORT)
                }
            } else if (horse.role == Horse.ROLE_COW) {
                sound = RandomUtil.pick(HorseSoundController.MOO)
            } else {
                sound = null
            }
            soundController.startSound(sound)
            resetPressCountTimer.reset()
            resetPressCountTimer.start()
            pressCount++
            if (pressCount > 2 || flyScript != null) {
                onPressFly()
                return
            }
            if (pressCount == 1) {
                val script = HorseStandIdleScript(horse)
                script.headDirection = 3
                script.delay = 8000L
                script.onFinishCallback = onStandIdleFinish
                horse.runNextScript(script)
                return
            }
        }
    }

    /**
     * Only an idle that ran to completion moves on to browsing; a cancelled idle leaves the next
     * script in charge.
     */
    private val onStandIdleFinish: rs.lib.mp.script.Script.FinishCallback = object : rs.lib.mp.script.Script.FinishCallback {
        override fun onEvent(event: rs.lib.mp.script.Script) {
            if (!event.isComplete) return
            browse()
        }
    }

    /**
     * A completed flight clears the fly state and the press count, so the next tap counts from 1
     * again. It resumes browsing and restarts the exit countdown that onPressFly stopped.
     */
    private val onFlyScriptFinish: rs.lib.mp.script.Script.FinishCallback = object : rs.lib.mp.script.Script.FinishCallback {
        override fun onEvent(event: rs.lib.mp.script.Script) {
            if (!event.isComplete) return
            flyScript = null
            pressCount = 0
            browse()
            scheduleExit()
        }
    }

    /**
     * Builds a new anchor bound to this part's container on each call; addHorse attaches the horse
     * through it.
     */
    private fun doRandomiseTargetAndAnchor(): k6.ContainerAnchor {
        return k6.ContainerAnchor(container)
    }

    /**
     * Does nothing if the horse already has a parent. Otherwise it resets name and colour to the
     * defaults, and on weekends a horse-role animal gets the other name and colour 0xbf9260. The
     * colour then feeds updateLight.
     */
    private fun addHorse() {
        if (this.haveHorse()) return
        horseName = "Millie"
        color = 0xffffff
        if (horse.role == Horse.ROLE_HORSE) {
            val day = context.timeModel.day
            if (day.isWeekend) {
                horseName = "Billy"
                color = 0xbf9260
            }
        }
        doRandomiseTargetAndAnchor().attach(horse)
        horse.onControlPoint.add(onHorseControlPoint)
        updateLight()
    }

    fun browse() {
        val script = HorseBrowseScriptAlpha(horse)
        horse.runNextScript(script)
    }

    /**
     * Attaches the horse, copies the current play state to the horse and sound, and starts a fresh
     * exit countdown.
     */
    protected override fun doAttach() {
        addHorse()
        horse.setPlay(isPlay())
        soundController.setPlay(isPlay())
        soundController.start()
        scheduleExit()
    }

    /**
     * Stops the exit timer first so walkOut cannot fire on a horse that is being removed.
     */
    protected override fun doDetach() {
        exitTimer.stop()
        removeHorse()
    }

    /**
     * The timers and the sound controller are lateinit and exist only after doStart, so they are
     * released only when the part was started; the horse itself is always disposed.
     */
    protected override fun doDispose() {
        disposeCount++
        if (isStarted) {
            tapListener.dispose()
            soundController.dispose()
            exitTimer.onTick.remove(tickExit)
            resetPressCountTimer.onTick.remove(tickResetPressCount)
        }
        horse.dispose()
    }

    /**
     * Time changes run the full update (life and light); light-only changes just recolour.
     */
    protected override fun doLandscapeContextChange(delta: landscapecontext.LandscapeContextDelta) {
        if (delta.all || delta.time) {
            update()
        } else if (delta.light) {
            updateLight()
        }
    }

    /**
     * Pausing stops the exit countdown. Resuming starts a new random delay only if the horse is
     * attached and not flying, because a finished flight schedules its own exit.
     */
    protected override fun doPlay(play: Boolean) {
        horse.setPlay(play)
        soundController.setPlay(play)
        if (!play) {
            exitTimer.stop()
        } else if (haveHorse() && flyScript == null) scheduleExit()
    }

    /**
     * The pan maps the horse's screen x across the view width onto -1..1, for example x at 75% of
     * the width gives 0.5. The hit rectangle is centred on the horse, BODY_WIDTH by 50, scaled by
     * vectorScale.
     */
    protected override fun doStart() {
        soundController = HorseSoundController(soundManager, horse.role)
        soundController.providePan = {
            val ppx = horse.getScreenX()
            ppx / view.getWidth() * 2 - 1
        }
        horse.scale = distanceScale * vectorScale
        val bw = Horse.BODY_WIDTH
        val bh = 50f
        horse.vectorScale = vectorScale
        horse.setHitRect(Rectangle(-bw / 2 * vectorScale, -bh / 2 * vectorScale, bw * vectorScale, bh * vectorScale))
        exitTimer = timing.Timer(1000L, 1)
        exitTimer.onTick.add(tickExit)
        resetPressCountTimer = timing.Timer(5000L, 1)
        resetPressCountTimer.onTick.add(tickResetPressCount)
        tapListener.attach(horse, onTap)
        horse.setInteractive(true)
    }

    /**
     * Direction 1 (walking left) places the horse in the right half of the area, and direction 2
     * in the left half. Example: with borders 100..500, direction 1 gives x in 300..500 before the
     * vectorScale multiply.
     */
    fun randomisePositionDirection() {
        var direction = 2
        if (Math.random() < 0.5) direction = 1
        horse.setDirection(direction)
        horse.headDown = true
        var ppx: Float
        if (direction == 1) {
            ppx = RandomUtil.range(
                area.leftBorder + (area.rightBorder - area.leftBorder) / 2,
                area.rightBorder
            )
        } else {
            ppx = RandomUtil.range(
                area.leftBorder,
                (area.rightBorder - area.leftBorder) / 2 + area.leftBorder
            )
        }
        horse.setWorldX(vectorScale * ppx)
    }

    private fun randomiseEntrance(): Int {
        return if (Math.random() < 0.5) 1 else 2
    }

    /**
     * With both sides open the side is random, with only the left open it is 2, and otherwise it
     * is 1. The entrance value doubles as the walking direction, so 2 enters from the left heading
     * right.
     */
    fun walkIn() {
        var entrance = if (area.leftEntrance) {
            if (area.rightEntrance) {
                randomiseEntrance()
            } else {
                2
            }
        } else {
            1
        }
        if (entrance == 0) {
            Log.info("WalkingHorsePart.walkIn(), no entrance")
            return
        }
        // The horse walks 0..100 units inward before browsing.
        var distance = (Math.random() * 100).toFloat()
        if (o6.DebugFlags.isDebug && DEBUG_WALK_IN && area.leftEntrance) {
            distance = 500f
            entrance = 2
        }
        horse.setDirection(entrance)
        val stage = landscape.requireStage()
        val x: Float
        val xw: Float
        // Converts the stage's left edge into container space and starts 25 units off it, but
        // never further left than 25 units past leftBorder. Example: leftBorder 100, scale 1 and
        // edge -300 give max(75, -325) = 75.
        if (entrance == 2) {
            tempPoint.set(0f, 0f)
            stage.localToGlobal(tempPoint, tempPoint)
            container.globalToLocal(tempPoint, tempPoint)
            val px = tempPoint.x

            x =
                max((area.leftBorder - 25) * vectorScale, px - 25 * vectorScale)
            xw = x + distance * vectorScale
        } else {
            tempPoint.set(stage.getWidth(), 0f)
            stage.localToGlobal(tempPoint, tempPoint)
            container.globalToLocal(tempPoint, tempPoint)
            val px = tempPoint.x
            x =
                min((area.rightBorder + 25) * vectorScale, px + 25 * vectorScale)
            xw = x - distance * vectorScale
        }
        horse.setScreenX(x)
        horse.headDown = false
        // Walks to the inward target, then browses, as one script group.
        val group = rs.lib.mp.script.ScriptGroup()
        val walkScript = HorseWalkScript(horse)
        walkScript.setTargetScreenX(xw)
        group.add(walkScript)
        group.add(HorseBrowseScriptAlpha(horse))
        horse.runScript(group)


        scheduleExit()
    }

    /**
     * The side is random and ignores which entrances are open. The horse lowers its head
     * (direction 4), then walks to half a body width plus 1 beyond the chosen border. At a closed
     * side the control-point check turns it back instead of letting it leave.
     */
    fun walkOut() {
        val entrance = randomiseEntrance()
        if (entrance == 0) {
            Log.info("WalkingHorsePart.walkOut(), no entrance")
            return
        }
        val group = rs.lib.mp.script.ScriptGroup()
        val headDownScript = HorseHeadScript(horse)
        headDownScript.direction = 4
        group.add(headDownScript)
        val walkScript = HorseWalkScript(horse)
        val target = (if (entrance == 1) {
            area.leftBorder - Horse.BODY_WIDTH * horse.vectorScale / 2 - 1
        } else {
            area.rightBorder + Horse.BODY_WIDTH * horse.vectorScale / 2 + 1
        }) * vectorScale
        walkScript.setTargetX(target)
        group.add(walkScript)
        horse.runNextScript(group)
    }

    private fun update() {
        updateLife()
        updateLight()
    }

    /**
     * Fills the shared matrix for this part's distance, the "ground" layer and the animal's
     * colour, then applies it to the horse.
     */
    private fun updateLight() {
        val matrix = SharedColorTransform.get().value
        context.computeColorTransform(matrix, distance, "ground", color)
        horse.setColorTransform(matrix)
    }

    /**
     * Walks the horse out only when needSendAway reports true and the horse is attached.
     */
    private fun updateLife() {
        val needReset = needSendAway()
        if (!needReset) return
        if (!haveHorse()) return
        walkOut()
    }

    /**
     * The control-point listener is removed before the disposed check, so it is gone even when
     * this throws.
     */
    private fun removeHorse() {
        if (!haveHorse()) return
        horse.onControlPoint.remove(onHorseControlPoint)
        if (horse.isDisposed) {
            throw RuntimeException("Horse is already disposed")
        }
        container.removeChild(horse)
    }

    private fun haveHorse(): Boolean {
        return horse.parent != null
    }

    private fun needSendAway(): Boolean {
        return false
    }

    /**
     * Delay in milliseconds: a whole number of minutes from rangeInt(10, 15), times 60000. For
     * example, 12 gives 720000 ms.
     */
    private fun scheduleExit() {
        val delay = RandomUtil.rangeInt(10, 15) * 60 * 1000
        exitTimer.setDelay(delay.toLong())
        exitTimer.reset()
        exitTimer.start()
    }

    /**
     * A second call during flight only flaps the wings. A new flight uses the current world Y as
     * its ground and stops the exit timer until the flight completes.
     */
    private fun onPressFly() {
        var script = flyScript
        if (script != null) {
            script.wingsFlap()
            return
        }
        script = HorseFlyScript(horse)
        script.headDirection = 3
        startFlyY = horse.getWorldY()
        script.setGroundY(horse.getWorldY())
        script.onFinishCallback = onFlyScriptFinish
        horse.runNextScript(script)
        exitTimer.stop()
        flyScript = script
    }

    private fun exit() {
        myHost.onExit(this)
    }

    /**
     * Skipped during a flight or a turn. At a closed side the horse turns once its screen x comes
     * within one full body width of the border. At an open side it exits once it is half a body
     * width past the border. Example: leftBorder 100, both scales 1, BODY_WIDTH w: it exits at x ≤
     * 100 - w/2.
     */
    private val onHorseControlPoint: rs.lib.mp.event.EventListener<rs.lib.mp.event.Event?> = object : rs.lib.mp.event.EventListener<rs.lib.mp.event.Event?> {
        override fun onEvent(value: rs.lib.mp.event.Event?) {
            if (flyScript != null) return
            if (turnScript != null) return
            val w = horse.vectorScale * Horse.BODY_WIDTH
            // direction 1 means walking to the left
            if (horse.getDirection() == 1) {
                if (!area.leftEntrance) {
                    if (horse.getScreenX() - w < area.leftBorder * vectorScale) {
                        turn()
                    }
                    return
                }
                if (horse.getScreenX() <= (area.leftBorder - horse.vectorScale * Horse.BODY_WIDTH / 2) * vectorScale) {
                    exit()
                }
                return
            }
            if (!area.rightEntrance) {
                if (horse.getScreenX() + w > area.rightBorder * vectorScale) {
                    turn()
                }
                return
            }
            if (horse.getScreenX() >= (area.rightBorder + horse.vectorScale * Horse.BODY_WIDTH / 2) * vectorScale) {
                exit()
            }
        }
    }

    /**
     * Only a completed turn clears turnScript; until then, border checks stay suppressed.
     */
    private val onTurnFinish: rs.lib.mp.script.Script.FinishCallback = object : rs.lib.mp.script.Script.FinishCallback {
        override fun onEvent(event: rs.lib.mp.script.Script) {
            if (!event.isComplete) return
            turnScript = null
            browse()
        }
    }

    /**
     * Cancels any running turn before queuing a new one, so at most one turn script is tracked.
     */
    private fun turn() {
        turnScript?.cancel()
        val script = HorseTurnScript(horse)
        script.onFinishCallback = onTurnFinish
        horse.runNextScript(script)
        turnScript = script
    }

    companion object {
        /**
         * When set in a debug build with the left entrance open, walkIn always enters from the
         * left and walks 500 units.
         */
        var DEBUG_WALK_IN = false
    }
}
