/*
 * Drives a house's body tint and its window lights from the landscape light model, a sleep
 * schedule and a random switch timer. doStart builds the schedule and date monitors, a one-shot
 * timer and a HousePart child. doAttach then sets the schedule, subscribes listeners, applies
 * tints, randomizes windows and arms the timer, and doDetach removes those subscriptions. Lights
 * show only when the light model reports light on and the sleep state is not "sleep". Each timer
 * tick reshuffles window visibility and rearms the timer.
 */
package lorveno

import landscapecontext.LandscapeContextDelta
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiUtil
import timing.DateChangeMonitor
import timing.ScheduleEntry
import timing.ScheduleMonitor
import timing.Timer
import yo.lib.mp.gl.landscape.core.LandscapePart

class LorveNo(name: String?) : LandscapePart(name) {
    private val dateChangeListener = object: EventListener<Any> {
        override fun onEvent(o: Any) {
            this@LorveNo.updateSleepSchedule()
        }
    }
    private val sleepListener = object: EventListener<ScheduleEntry> {
        override fun onEvent(event: ScheduleEntry) {
            this@LorveNo.updateLights()
        }
    }
    /**
     * Assigned only in doStart, so any method that reads these lateinit fields before it has run
     * throws.
     */
    private lateinit var sleepMonitor: ScheduleMonitor
    private lateinit var dateChangeMonitor: DateChangeMonitor
    /**
     * Reused buffer that updateLights refills with the context's light transform on every pass.
     */
    private val lightColor = ColorTransformUtil.create()
    private lateinit var switchLightTimer: Timer

    private val switchListener = object: EventListener<Event> {
        override fun onEvent(event: Event) {
            this@LorveNo.randomizeWindows()
            this@LorveNo.scheduleLightSwitch()
        }
    }

    /**
     * Restart the switch timer.
     */
    private fun scheduleLightSwitch() {
        // Math.random() is in [0, 1), so the delay runs from 60 up to just under 180 seconds; a
        // draw of 0.5 gives 120 s, set as 120000 ms.
        var delay: Long = (60.0 + Math.random() * 2 * 60.0).toLong() // between one and three minutes
        switchLightTimer.setDelay(delay * 1000)
        switchLightTimer.reset()
        // Starts the timer only if the part is playing and the lights are shown.
        updateSwitchTimer()
    }

    private fun randomizeWindows() {
        var house = dob as DisplayObjectContainer
        var lights = house.getChildByNameOrNull("lights_mc") as DisplayObjectContainer?
        for (numbers in windowGroups) {
            for (number in numbers) {
                // Each window gets its own even coin flip, including each of 3, 4 and 5 in the
                // last group; number 3 looks up "window3_mc", and the !! calls throw if lights_mc
                // or that child is absent.
                var visible = Math.random() < 0.5
                var name = "window" + number + "_mc"
                var child = lights!!.getChildByNameOrNull(name)!!
                child.isVisible = visible
            }
        }
    }

    /**
     * Turn on/off sleep for the given date
     */
    private fun updateSleepSchedule() {
        var day = context.timeModel.day
        var begin: Float
        var end: Float
        // The weekend period runs from 2 to 10, while the weekday begin value 23.5 is above its
        // end value 7.
        if (day.isWeekend) {
            begin = 2f
            end = 10f
        } else {
            begin = 23.5f
            end = 7f
        }

        var schedule = ArrayList<ScheduleEntry>()
        schedule.add(ScheduleEntry(begin, "sleep"))
        // The empty state ends the sleep period; updateLights treats any state other than "sleep"
        // as awake.
        schedule.add(ScheduleEntry(end, ""))
        sleepMonitor.setSchedule(schedule)
    }

    /**
     * Starts or stops the switch timer as needed
     */
    private fun updateSwitchTimer() {
        var house = dob as DisplayObjectContainer
        var running = isPlay()
        var lights = house.getChildByNameOrNull("lights_mc") as DisplayObjectContainer?
        if (lights != null) {
            running = running && lights.isVisible
        }
        if (running) {
            switchLightTimer.start()
        } else {
            switchLightTimer.stop()
        }
    }

    private fun updateLights() {
        var visible = context.lightModel.isLightOn()
        var house = dob as DisplayObjectContainer
        var lights = house.getChildByName("lights_mc") as DisplayObjectContainer
        if (visible) {
            visible = sleepMonitor.currentState() != "sleep"
        } else {
            visible = false
        }
        if (visible != lights.isVisible) {
            lights.isVisible = visible
        }
        // Hidden lights stop the switch timer, so no reshuffle happens while they are hidden.
        if (!visible) {
            switchLightTimer.stop()
            return
        }
        updateSwitchTimer()
        context.computeColorTransform(lightColor, lightDistance, "light")
        for (i in 0 until lights.getChildren().size) {
            var child = lights.getChildAt(i)
            var colorTransform = child.requestColorTransform()
            // Each child is tinted with a fixed color, then multiplied by the light transform
            // computed at lightDistance.
            ColorTransformUtil.tint(colorTransform, 16772989)
            ColorTransformUtil.multiply(colorTransform, lightColor, colorTransform)
            child.applyColorTransform()
        }
    }

    private fun update() {
        this.updateLight()
    }

    private fun updateLight() {
        var layer = LayerUtil.findLayerName(context)
        var body = PixiUtil.findSprite(this.container, "body_mc")!!
        setDistanceColorTransform(body, lightDistance, layer)
        updateLights()
    }

    override fun doAttach() {
        updateSleepSchedule()
        sleepMonitor.onChange.add(sleepListener)
        dateChangeMonitor.onDateChange.add(dateChangeListener)
        update()
        randomizeWindows()
        scheduleLightSwitch()
    }

    override fun doDetach() {
        sleepMonitor.onChange.remove(sleepListener)
        switchLightTimer.stop()
        dateChangeMonitor.onDateChange.remove(dateChangeListener)
    }

    override fun doDispose() {
        // Without doStart, the lateinit monitors and timer were never assigned, so touching them
        // here would throw.
        if (!isStarted) {
            return
        }
        sleepMonitor.dispose()
        dateChangeMonitor.dispose()
        switchLightTimer.onTick.remove(switchListener)
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.all) {
            randomizeWindows()
            update()
            return
        }
        if (delta.light) {
            updateLight()
        }
    }

    override fun doPlay(play: Boolean) {
        updateSwitchTimer()
    }

    override fun doStart() {
        var moment = context.timeModel.moment
        sleepMonitor = ScheduleMonitor(moment)
        dateChangeMonitor = DateChangeMonitor(moment)
        switchLightTimer = Timer(1000, 1)
        switchLightTimer.onTick.add(switchListener)
        add(HousePart())
    }

    companion object {
        @JvmField
        var lightDistance: Float = 700f
        private val windowGroups = arrayOf(intArrayOf(1), intArrayOf(2), intArrayOf(6), intArrayOf(3, 4, 5))
    }
}
