/*
 * Scripts tick on the thread controller. start() adds the tick listener and calls doStart. Each
 * tick then passes the ms since the last tick to doTick while playing. finish removes the
 * listener, cancels any child and calls the finish callback. runChild continues a parent only when
 * its child completes and the parent is still running, and ScriptGroup chains its scripts this way
 * in the order they were added.
 */
package rs.lib.mp.script

import o6.Threads
import rs.lib.mp.event.EventListener

/**
 * A script: it ticks on the thread controller while running and playing, and may run one child
 * script at a time, which is paused and cancelled with it.
 */
open class Script {
    interface FinishCallback {
        fun onEvent(event: Script)
    }

    var onFinishCallback: FinishCallback? = null
    var isComplete = false
    var isRunning = false
    private var isPlay = true
    private var child: Script? = null
    private val controller = Threads.currentController()
    private var lastMs = 0L
    private val tick = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // lastMs moves on while paused too, so paused time is never handed to doTick.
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
        // Only the first finish counts; a cancel after completion leaves isComplete true.
        if (!isRunning) return
        isRunning = false
        controller.onTick.remove(tick)
        child?.cancel()
        isComplete = complete
        onFinishCallback?.onEvent(this)
    }

    protected fun runChild(script: Script, then: () -> Unit) {
        child = script
        script.setPlay(isPlay)
        script.onFinishCallback = object : FinishCallback {
            override fun onEvent(event: Script) {
                if (child == event) child = null
                // then runs only for a child that completed under a running parent, so a cancel
                // never continues a chain.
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
class ScriptGroup : Script() {
    private val scripts = ArrayList<Script>()

    fun add(script: Script) {
        scripts.add(script)
    }

    override fun doStart() {
        // Each step removes the head of the list, so the group's scripts are used up by one run.
        if (scripts.isEmpty()) finish() else runChild(scripts.removeAt(0)) { doStart() }
    }
}
