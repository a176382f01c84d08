/*
 * Tracks the wind speed of a LandscapeContext. It re-reads the speed on every context change and
 * dispatches onSpeedChange only when the value actually differs. speed caches the last value read,
 * with NaN when there is no context or speed.
 */
package wc

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import xc.LandscapeContext

/**
 * The wind of a landscape context: onSpeedChange tells when its speed changes.
 */
class WindModel {
    val onSpeedChange = EventDispatcher<Any?>()
    private var context: LandscapeContext? = null
    private var speed = Float.NaN
    private var play = false
    private val onContextChange = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent) {
            val old = speed
            speed = getSpeed()
            // A Float NaN is never equal to itself, so the extra check keeps a NaN-to-NaN read
            // from counting as a change.
            if (old != speed && !(old.isNaN() && speed.isNaN())) onSpeedChange.dispatch(Event(Event.CHANGE))
        }
    }

    fun setContext(value: LandscapeContext) {
        context?.onChange?.remove(onContextChange)
        context = value
        // Seeding the cache here means switching context does not dispatch by itself.
        speed = value.getWindSpeed()
        value.onChange.add(onContextChange)
    }

    fun getSpeed() = context?.getWindSpeed() ?: Float.NaN

    fun setPlay(value: Boolean) {
        play = value
    }

    fun dispose() {
        context?.onChange?.remove(onContextChange)
        onSpeedChange.removeAll()
    }
}
