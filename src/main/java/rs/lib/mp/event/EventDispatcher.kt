package rs.lib.mp.event

interface EventListener<in T> {
    fun onEvent(value: T)
}

open class Event(val type: String) {
    companion object {
        const val CHANGE = "change"
    }
}

class DeltaEvent(type: String, val data: Any?) : Event(type)

/**
 * Calls its listeners in the order they were added; a listener removed during a dispatch is not
 * called any more.
 */
class EventDispatcher<T> {
    private val listeners = ArrayList<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun removeAll() {
        listeners.clear()
    }

    fun dispatch(value: T) {
        for (listener in listeners.toList()) {
            if (listeners.contains(listener)) listener.onEvent(value)
        }
    }
}
