/*
 * Keeps every attached listener in one shared list. Stage.tap passes each tap here. Listeners are
 * tried in attach order, and each one whose object is an Actor on that stage and hit by the tap
 * gets the event. The loop stops once a handler consumes it.
 */
package rs.lib.mp.gl.display

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TapEvent

/**
 * Listens for taps on one display object: its handler is called when a tap lands in its hit rect.
 */
class TapListener {
    interface Handler {
        fun handle(event: TapEvent)
    }

    private lateinit var dob: DisplayObject
    private lateinit var handler: Handler

    fun attach(dob: DisplayObject, handler: Handler) {
        this.dob = dob
        this.handler = handler
        listeners.add(this)
    }

    fun dispose() {
        listeners.remove(this)
    }

    companion object {
        private val listeners = ArrayList<TapListener>()

        fun tap(stage: Stage, x: Float, y: Float) {
            val event = TapEvent()
            for (listener in listeners.toList()) {
                // Objects that are not an Actor are skipped, as only Actor offers hitTest.
                val actor = listener.dob as? Actor ?: continue
                if (actor.stage == stage && actor.hitTest(x, y)) listener.handler.handle(event)
                if (event.consumed) return
            }
        }
    }
}
