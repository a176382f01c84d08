package l6

import o6.Threads
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject

/**
 * A stick that sways its display object by rotation: a damped spring driven by the force.
 */
class Stick(val dob: DisplayObject) {
    private val controller = Threads.currentController()
    private var name: String? = null
    private var force = 0f
    private var stiffness = 8f
    private var damping = 0.9f
    private var speed = 0f
    private var lastMs = 0L
    private var play = false
    private val onTick = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // Steps of 1/60 s, at most a second's worth a tick
            val steps = ((controller.timeMs - lastMs) * 60 / 1000).coerceIn(0, 60)
            lastMs = controller.timeMs
            for (step in 0 until steps) {
                speed = (speed + (force - stiffness * dob.rotation) / 60f) * damping
                dob.rotation += speed / 60f
            }
        }
    }


    fun setName(value: String?) {
        name = value
    }

    fun setForce(value: Float) {
        force = value
    }

    fun setStiffness(value: Float) {
        stiffness = value
    }

    fun setDamping(value: Float) {
        damping = value
    }

    fun setPlay(value: Boolean) {
        if (play == value) return
        play = value
        lastMs = controller.timeMs
        if (value) controller.onTick.add(onTick) else controller.onTick.remove(onTick)
    }

    /**
     * Back to rest.
     */
    fun reset() {
        speed = 0f
        dob.rotation = 0f
    }

    fun dispose() {
        setPlay(false)
        reset()
    }
}

object StickPhysics {
    /**
     * The force on a stick in a wind of that speed, up to k from 20 m/s on.
     */
    fun windForce(speed: Float, k: Float) = k * speed.coerceIn(0f, 20f) / 20f
}
