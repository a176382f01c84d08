package rs.lib.mp.gl.display

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.w_2

/**
 * Listens for taps on one display object: its handler is called when a tap lands in its hit rect.
 */
class c_2 {
    interface a_2 {
        fun handle(event: w_2)
    }

    private lateinit var dob: DisplayObject
    private lateinit var handler: a_2

    fun b(dob: DisplayObject, handler: a_2) {
        this.dob = dob
        this.handler = handler
        listeners.add(this)
    }

    fun f() {
        listeners.remove(this)
    }

    companion object {
        private val listeners = ArrayList<c_2>()

        fun tap(stage: Stage, x: Float, y: Float) {
            val event = w_2()
            for (listener in listeners.toList()) {
                val actor = listener.dob as? Actor ?: continue
                if (actor.stage == stage && actor.hitTest(x, y)) listener.handler.handle(event)
                if (event.consumed) return
            }
        }
    }
}
