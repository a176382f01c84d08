/*
 * Gives each thread its own ThreadController, made on that thread's first call, and a logger
 * writing to standard output and error.
 */
package o6

import rs.lib.mp.thread.ThreadController

object Threads {
    private val controllers = ThreadLocal.withInitial { ThreadController() }

    fun currentController(): ThreadController = controllers.get()
}

object Log {
    fun warning(message: String) {
        System.err.println("WARNING: $message")
    }

    fun debug(message: String) {
        println(message)
    }

    fun info(message: String) {
        println(message)
    }
}
