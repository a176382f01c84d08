package rs.lib.mp.thread

import o6.Log
import rs.lib.mp.event.EventDispatcher

/**
 * One thread's loop: a queue of requested actions, a clock in ms and the tick of timers and frame
 * listeners. The host moves it forward with advance().
 */
class ThreadController {
    private val thread = Thread.currentThread()
    private val queue = ArrayList<ThreadAction>()

    /**
     * The clock in ms; it starts at the wall clock.
     */
    var timeMs = System.currentTimeMillis()
    val onTick = EventDispatcher<Any?>()

    fun queue(action: ThreadAction) {
        if (!queue.contains(action)) queue.add(action)
    }

    fun unqueue(action: ThreadAction) {
        queue.remove(action)
    }

    /**
     * Checks that the caller is on this controller's thread.
     */
    fun checkThread() {
        if (Thread.currentThread() != thread) Log.warning("ThreadController, thread mismatch, current=${Thread.currentThread().name}")
    }

    /**
     * Moves the clock forward: the due actions run, then the tick listeners.
     */
    fun advance(ms: Long) {
        timeMs += ms
        runQueue()
        onTick.dispatch(null)
        runQueue()
    }

    private fun runQueue() {
        while (queue.isNotEmpty()) {
            queue.removeAt(0).run()
        }
    }
}

class ThreadAction(private val runnable: Runnable, val name: String) {
    private val controller = o6.Threads.currentController()
    private var isDisposed = false

    fun invalidate() {
        request()
    }

    /**
     * Queues one run; many requests before it give one run.
     */
    fun request() {
        if (!isDisposed) controller.queue(this)
    }

    fun cancel() {
        controller.unqueue(this)
    }

    fun dispose() {
        cancel()
        isDisposed = true
    }

    fun run() {
        runnable.run()
    }
}
