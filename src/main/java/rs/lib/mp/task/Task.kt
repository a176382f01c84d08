package rs.lib.mp.task

import o6.a_2

/**
 * The finish event of a task.
 */
class m_2(val task: k_2)

/**
 * A task: start() runs doInit(), then doStart(), which finishes a plain task at once; a task that
 * waits calls done() or errorFinish() later.
 */
open class k_2 {
    interface b_2 {
        fun onFinish(event: m_2)
    }

    var onFinishCallback: b_2? = null
    internal var parent: rs.lib.mp.task.b_2? = null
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
        startMs = a_2.e()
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

    protected open fun doFinish(e: m_2) {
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
        val event = m_2(this)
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
open class b_2 : k_2() {
    private class Child(val task: k_2, val ignoreError: Boolean, val isSuccessive: Boolean)

    private val pending = ArrayList<Child>()
    private val running = ArrayList<Child>()

    @JvmOverloads
    fun add(task: k_2, ignoreError: Boolean = false, mode: String? = null) {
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

    internal fun onChildFinish(task: k_2) {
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
