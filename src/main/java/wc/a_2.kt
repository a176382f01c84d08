package wc

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import xc.c_2

/**
 * The wind of a landscape context: a tells when its speed changes.
 */
class a_2 {
    val a = EventDispatcher<Any?>()
    private var context: c_2? = null
    private var speed = Float.NaN
    private var play = false
    private val onContextChange = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent) {
            val old = speed
            speed = d()
            if (old != speed && !(old.isNaN() && speed.isNaN())) a.dispatch(Event(Event.CHANGE))
        }
    }

    fun g(value: c_2) {
        context?.d?.remove(onContextChange)
        context = value
        speed = value.u()
        value.d.add(onContextChange)
    }

    fun d() = context?.u() ?: Float.NaN

    fun h(value: Boolean) {
        play = value
    }

    fun c() {
        context?.d?.remove(onContextChange)
        a.removeAll()
    }
}
