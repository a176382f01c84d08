package rs.lib.mp.task

import o6.Clock

/**
 * The finish event of a task.
 */
class TaskEvent(val task: Task)

/**
 * A task: start() runs doInit(), then doStart(), which finishes a plain task at once; a task that
 * waits calls done() or errorFinish() later.
 */
open class Task {
    interface FinishCallback {
        fun onFinish(event: TaskEvent)
    }

    var onFinishCallback: FinishCallback? = null
    internal var parent: CompositeTask? = null
    var taskName: String? = null
        private set
    var startMs = 0L
    var isRunning = false
        private set
    var isFinished = false
        private set
    private var isCancelled = false
    var error: Exception? = null
        private set

    fun setName(value: String?) {
        taskName = value
    }

    fun start() {
        startMs = Clock.now()
        isRunning = true
        doInit()
        if (!isFinished) doStart()
    }

    protected open fun doInit() {
    }

    protected open fun doStart() {
        done()
    }

    protected open fun doCancel() {
    }

    protected open fun doFinish(e: TaskEvent) {
    }

    fun isSuccess() = isFinished && !isCancelled && error == null

    fun isCancelled() = isCancelled

    fun cancel() {
        if (isFinished) return
        isCancelled = true
        doCancel()
        finish()
    }

    fun done() {
        if (!isFinished) finish()
    }

    fun errorFinish(e: Exception) {
        if (isFinished) return
        error = e
        finish()
    }

    private fun finish() {
        isFinished = true
        isRunning = false
        val event = TaskEvent(this)
        doFinish(event)
        onFinishCallback?.onFinish(event)
        parent?.onChildFinish(this)
    }

    override fun toString() = "${javaClass.simpleName}, name=$taskName"
}

/**
 * A composite task: it finishes when all its children have finished. Children added with mode
 * SUCCESSIVE wait for the ones before them; a child that fails fails the parent unless it was
 * added with ignoreError.
 */
open class CompositeTask : Task() {
    private class Child(val task: Task, val ignoreError: Boolean, val isSuccessive: Boolean)

    private val pending = ArrayList<Child>()
    private val running = ArrayList<Child>()

    @JvmOverloads
    fun add(task: Task, ignoreError: Boolean = false, mode: String? = null) {
        task.parent = this
        pending.add(Child(task, ignoreError, mode == SUCCESSIVE))
        if (isRunning) startNext()
    }

    override fun doStart() {
        startNext()
    }

    override fun doCancel() {
        pending.clear()
        for (child in running.toList()) child.task.cancel()
    }

    private fun startNext() {
        while (!isFinished && pending.isNotEmpty()) {
            val child = pending[0]
            if (child.isSuccessive && running.isNotEmpty()) return
            pending.removeAt(0)
            running.add(child)
            child.task.start()
        }
        if (!isFinished && running.isEmpty()) done()
    }

    internal fun onChildFinish(task: Task) {
        val child = running.firstOrNull { it.task == task } ?: return
        running.remove(child)
        if (isFinished || isCancelled()) return
        if (!task.isSuccess() && !child.ignoreError) {
            errorFinish(task.error ?: IllegalStateException("child task failed, $task"))
            return
        }
        startNext()
    }

    companion object {
        const val SUCCESSIVE = "successive"
    }
}
