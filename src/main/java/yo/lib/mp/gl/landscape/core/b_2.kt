package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.task.k_2
import rs.lib.mp.thread.ThreadAction
import xc.c_2
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape: its display objects under content.
 */
open class b_2 {
    lateinit var context: c_2
    var info: LandscapeInfo? = null
    val content = DisplayObjectContainer()
    var isDisposed = false

    fun init(context: c_2, info: LandscapeInfo) {
        this.context = context
        this.info = info
    }

    /**
     * Finishes on the thread controller's next run, when the landscape's textures are ready.
     */
    fun createPreloadTask(): k_2 = object : k_2() {
        private val action = ThreadAction(Runnable { done() }, "landscape preload")

        override fun doStart() {
            action.request()
        }

        override fun doCancel() {
            action.dispose()
        }
    }

    open fun dispose() {
        content.dispose()
        isDisposed = true
    }

    companion object {
        /**
         * When true, no house smoke is added.
         */
        var isSmokeDisabled = false

        fun a() = isSmokeDisabled
    }
}
