package rs.lib.mp.script

import o6.Threads
import rs.lib.mp.event.EventListener

/**
 * A script: it ticks on the thread controller while running and playing, and may run one child
 * script at a time, which is paused and cancelled with it.
 */
open class c_2 {
    interface a_2 {
        fun onEvent(event: c_2)
    }

    var onFinishCallback: a_2? = null
    var isComplete = false
    var isRunning = false
    private var isPlay = true
    private var child: c_2? = null
    private val controller = Threads.currentController()
    private var lastMs = 0L
    private val tick = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val dt = controller.timeMs - lastMs
            lastMs = controller.timeMs
            if (isPlay) doTick(dt)
        }
    }

    fun start() {
        isRunning = true
        lastMs = controller.timeMs
        controller.onTick.add(tick)
        doStart()
    }

    fun cancel() {
        finish(false)
    }

    fun setPlay(value: Boolean) {
        isPlay = value
        child?.setPlay(value)
    }

    protected fun finish(complete: Boolean = true) {
        if (!isRunning) return
        isRunning = false
        controller.onTick.remove(tick)
        child?.cancel()
        isComplete = complete
        onFinishCallback?.onEvent(this)
    }

    protected fun runChild(script: c_2, then: () -> Unit) {
        child = script
        script.setPlay(isPlay)
        script.onFinishCallback = object : a_2 {
            override fun onEvent(event: c_2) {
                if (child == event) child = null
                if (isRunning && event.isComplete) then()
            }
        }
        script.start()
    }

    protected open fun doStart() {
    }

    protected open fun doTick(dt: Long) {
    }
}

/**
 * Scripts run one after another.
 */
class d_2 : c_2() {
    private val scripts = ArrayList<c_2>()

    fun h(script: c_2) {
        scripts.add(script)
    }

    override fun doStart() {
        if (scripts.isEmpty()) finish() else runChild(scripts.removeAt(0)) { doStart() }
    }
}
