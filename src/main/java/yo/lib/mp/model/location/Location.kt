/*
 * Holds a place's info and current weather. Each later assignment to either one dispatches a
 * LocationDelta on onChange that names what changed. The values passed to the constructor dispatch
 * nothing.
 */
package yo.lib.mp.model.location

import o6.Threads
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import yo.lib.mp.model.weather.MomentWeather

class LocationInfo(private val timeZone: Float, val latitude: Double, val longitude: Double) {
    fun getTimeZone() = timeZone
}

/**
 * For weather changes, weather carries the new value; for info changes, info is only a flag.
 */
class LocationDelta(val all: Boolean = false, val info: Boolean = false, val weather: MomentWeather? = null)

/**
 * A place with its current weather; a change of either dispatches a LocationDelta.
 */
class Location(info: LocationInfo? = null, weather: MomentWeather = MomentWeather()) {
    val threadController = Threads.currentController()
    val onChange = EventDispatcher<DeltaEvent>()

    /**
     * Assigning the same info again still dispatches.
     */
    var info = info
        set(value) {
            field = value
            onChange.dispatch(DeltaEvent(Event.CHANGE, LocationDelta(info = true)))
        }

    var weather = weather
        set(value) {
            field = value
            onChange.dispatch(DeltaEvent(Event.CHANGE, LocationDelta(weather = value)))
        }
}
