/*
 * Counts fixed intervals on the current thread controller's clock and watches a Moment for two
 * derived values. Timer listens to the controller's onTick only between start() and stop(), and
 * fires at most once per controller tick, on the first tick at or after its due time.
 * ScheduleMonitor and DateChangeMonitor both listen to a Moment's onChange, recompute their value
 * there and dispatch only when it differs from the last one. Both monitors hold a listener on the
 * moment until dispose() unhooks it.
 */
package timing

import o6.Threads
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Moment

/**
 * Ticks on the thread controller's clock every delay ms, repeatCount times (0: without end).
 */
class Timer(private var delay: Long, private val repeatCount: Int) {
    /**
     * Captured once at construction, so the timer keeps the clock of the thread that built it.
     */
    private val controller = Threads.currentController()
    val onTick = EventDispatcher<Event>()
    var isRunning = false
        private set
    private var count = 0
    /**
     * Absolute controller time of the next tick. It advances by delay from the old due time rather
     * than from now, so lateness does not add up: with delay 100 started at 1000, a tick seen at
     * 1130 sets the next due time to 1200, not 1230.
     */
    private var dueMs = 0L
    private val tick = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            if (controller.timeMs < dueMs) return
            // With repeatCount 3, the third due tick calls stop() before dispatching, so listeners
            // see isRunning already false on the last tick.
            count++
            if (repeatCount != 0 && count >= repeatCount) stop() else dueMs += delay
            onTick.dispatch(Event("tick"))
        }
    }

    /**
     * The due time already set stays; the new delay is used from the next advance or start().
     */
    fun setDelay(value: Long) {
        delay = value
    }

    /**
     * Zeroing count lets the next start() run the full repeatCount again.
     */
    fun reset() {
        stop()
        count = 0
    }

    fun start() {
        if (isRunning) return
        isRunning = true
        // The first tick comes one full delay after start, not at once.
        dueMs = controller.timeMs + delay
        controller.onTick.add(tick)
    }

    fun stop() {
        // count is kept, so a start() after stop() continues toward repeatCount.
        isRunning = false
        controller.onTick.remove(tick)
    }
}

class ScheduleEntry(val time: Float, val name: String)

/**
 * The state of a schedule at the moment's local hour: the name of the latest entry at or before
 * it, wrapping from the day before. onChange tells the entry when the state changes.
 */
class ScheduleMonitor(moment: Moment? = null) {
    val onChange = EventDispatcher<ScheduleEntry>()
    private var schedule: List<ScheduleEntry> = emptyList()
    private var current: ScheduleEntry? = null
    private val onMomentChange = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            update()
        }
    }
    var moment = moment
        set(value) {
            field?.onChange?.remove(onMomentChange)
            field = value
            value?.onChange?.add(onMomentChange)
            update()
        }

    init {
        moment?.onChange?.add(onMomentChange)
    }

    fun setSchedule(value: List<ScheduleEntry>) {
        // update() relies on this ascending order when it takes the last entry at or before the
        // hour.
        schedule = value.sortedBy { it.time }
        update()
    }

    fun currentState() = current?.name

    private fun update() {
        val hour = moment?.localHour ?: return
        // With entries 6 "day" and 20 "night": at hour 7 the result is "day"; at hour 3 no entry
        // is at or before it, so the last one, "night", carries over from the day before.
        val entry = schedule.lastOrNull { it.time <= hour } ?: schedule.lastOrNull() ?: return
        // Names are compared, so two entries in a row with the same name swap current without
        // dispatching.
        val changed = entry.name != current?.name
        current = entry
        if (changed) onChange.dispatch(entry)
    }

    fun dispose() {
        // The setter unhooks the old moment and runs update(), which returns early without a
        // moment.
        moment = null
        onChange.removeAll()
    }
}

/**
 * Tells when the moment's local date changes.
 */
class DateChangeMonitor(private val moment: Moment) {
    val onDateChange = EventDispatcher<Event>()
    /**
     * The baseline is the date at construction, so the first dispatch comes on the first later
     * date change.
     */
    private var date = moment.localDate
    private val onMomentChange = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            if (moment.localDate == date) return
            date = moment.localDate
            onDateChange.dispatch(Event(Event.CHANGE))
        }
    }

    init {
        moment.onChange.add(onMomentChange)
    }

    fun dispose() {
        moment.onChange.remove(onMomentChange)
    }
}
