/*
 * Keeps a moment, its weather, astronomy and day data for one location in step, and batches their
 * changes into a single change event. Callers and the location listener call requestDelta() to
 * mark what changed, which invalidates a thread action; apply() then requests that action.
 * Validate applies the weather controller, astro and day in that order, then dispatches the
 * accumulated delta on onChange and clears it. Enabling builds these parts on first use, sets the
 * moment to now in the location's time zone and subscribes to location changes; disabling
 * unsubscribes. requestDelta() must be called on the location's thread.
 */
package yo.lib.mp.model.location.moment

import o6.Log
import o6.Threads

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadAction
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.time.Moment

import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.weather.MomentWeather

/**
 * Model of a moment in time at a location, with its weather, astronomy and day data.
 * To track changes use 'onChange' event. It is dispatched if something has changed.
 */
class MomentModel(
    /**
     * Geographic location
     */
    var location: Location,
    /**
     * Name, for debugging purposes only
     */
    val name: String
) {
    companion object {
        const val MIN_ICE_WATER_TEMPERATURE = -10f
        const val MAX_ICE_WATER_TEMPERATURE = -2f

        /**
         * For debugging purposes, helps to identify instances
         */
        private var ourCounter: Long = 0

    }

    /**
     * Copy of the counter taken at construction, used only in log and action labels to tell
     * instances apart.
     */
    private var uin: Long = 0
    lateinit var moment: Moment
    /**
     * Changes pending since the last validate; null means nothing is pending.
     */
    private var delta: MomentModelDelta? = null

    /**
     * Runs before validateAction is built below, so the action's label already carries this
     * instance's uin.
     */
    init {
        ourCounter++
        uin = ourCounter
    }

    private val validate: Runnable = object : Runnable {
        override fun run() {
            // A mismatch is only logged; validation still goes ahead.
            if (threadController != Threads.currentController()) {
                Log.warning("Thread mismatch")
            }
            // The parts are applied before dispatch, so listeners of onChange read updated
            // weather, astro and day values.
            weatherController.apply()
            astro.apply()
            day.apply()
            val pending = delta
            // A null delta means validate ran without a preceding requestDelta(); nothing is
            // dispatched.
            if (pending == null) {
                Log.warning("MomentModel.validate(), delta is null, uin=$uin")
                return
            }
            currentEvent = DeltaEvent(Event.CHANGE, pending)
            // Cleared before dispatch, so a requestDelta() made by a listener starts a new delta
            // instead of changing the one being delivered.
            delta = null
            onChange.dispatch(currentEvent)
        }
    }

    private val onLocationChange: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // Assumes the location always dispatches a DeltaEvent carrying a LocationDelta.
            val locationDelta = (event as DeltaEvent).data as LocationDelta
            if (locationDelta.all || locationDelta.info) {
                // With no location info this returns from onEvent, so a weather change in the same
                // delta is not recorded either.
                val info = location.info ?: return
                moment.timeZone = info.getTimeZone()
                moment.setNow()
                requestDelta().location = locationDelta
            }
            if (locationDelta.weather != null) {
                // Any weather change marks the whole model as changed.
                requestDelta().all = true
            }
        }
    }

    private val validateAction: ThreadAction
    lateinit var momentController: MomentController
    lateinit var weatherController: MomentWeatherController
    lateinit var weather: MomentWeather
    lateinit var astro: MomentAstro
    lateinit var day: MomentDay

    /**
     * It is dispatched when model changes
     */
    var onChange: EventDispatcher<DeltaEvent?> = EventDispatcher<DeltaEvent?>()

    /**
     * The controller of the thread on which the constructor was called.
     */
    private val threadController: ThreadController

    /**
     * Holds the last event dispatched by validate.
     */
    private var currentEvent: DeltaEvent? = null
    var isEnabled = false
        set(value) {
            // Setting the same value does nothing, so the location listener is never added twice.
            if (field == value) return
            field = value
            // The parts are created once; the constructor sets isEnabled to true, so this happens
            // during construction and later toggles reuse them.
            if (!this::moment.isInitialized) {
                moment = Moment()
                momentController = MomentController(moment)
                weather = MomentWeather()
                weatherController = MomentWeatherController(this, weather)
                astro = MomentAstro(this)
                day = MomentDay(this)
            }
            if (value) {
                // update moment
                val info = location.info
                if (info != null) {
                    moment.timeZone = info.getTimeZone()
                    moment.setNow()
                }
            }
            weatherController.setEnabled(value)
            astro.setEnabled(value)
            day.setEnabled(value)
            if (!value) {
                location.onChange.remove(onLocationChange)
                return
            }
            location.onChange.add(onLocationChange)
            // Enabling flags a full change, so the next apply() delivers a complete refresh.
            requestDelta().all = true
        }

    /**
     * Must follow uin and precede isEnabled = true, because the setter calls requestDelta(), which
     * invalidates validateAction.
     */
    init {
        validateAction = ThreadAction(validate, "MomentModel.validate(), name=$name, uin=$uin")
        threadController = Threads.currentController()
        isEnabled = true
    }


    /**
     * Call this to execute validate() function in a specified execution context.
     * This makes sure no inefficient multiple delta validations are made.
     * You must manually call it, after invalidating some value(s).
     */
    fun apply() {
        // Several requestDelta() calls before this collapse into one validate and one onChange
        // event.
        validateAction.request()
    }

    /**
     * Free listeners
     */
    fun dispose() {
        onChange.removeAll()
        // Disabling unsubscribes from the location and disables the parts before the action is
        // cancelled and disposed.
        isEnabled = false
        validateAction.cancel()
        validateAction.dispose()
        if (this::moment.isInitialized) {
            momentController.dispose()
            weatherController.dispose()
            weather.dispose()
            astro.dispose()
            day.dispose()
        }
    }

    fun invalidateAll() {
        requestDelta().all = true
    }

    val isNight: Boolean
        get() = astro.isNight()

    /**
     * Returns the same delta object until validate clears it, so flags set by separate callers
     * accumulate into one event.
     */
    fun requestDelta(): MomentModelDelta {
        location.threadController.checkThread()
        var result = delta
        if (result == null) {
            result = MomentModelDelta()
            delta = result
        }
        validateAction.invalidate()
        return result
    }

    override fun toString(): String {
        return "Moment...\n" + moment.toString() + "\n" + "MomentWeather..." + "\n" + weather.toString() + "\n"
    }
}
