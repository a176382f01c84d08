package yo.lib.mp.gl.landscape.core

import landscapecontext.LandscapeContextDelta
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.task.k_2
import rs.lib.mp.thread.ThreadAction
import xc.c_2
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape: a tree of parts under rootPart and the display objects they find under content.
 * Attached to a view, its parts start, attach and follow the context.
 */
open class b_2 {
    lateinit var context: c_2
    var info: LandscapeInfo? = null
    val content = DisplayObjectContainer()
    val rootPart = LandscapePart()
    var view: l_2? = null
    var vectorScale = 1f
    val soundManager = a6.c_2()
    var isDisposed = false

    private val onContextChange = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent) {
            rootPart.landscapeContextChange(value.data as LandscapeContextDelta)
        }
    }

    init {
        rootPart.landscape = this
    }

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

    fun attach(view: l_2) {
        this.view = view
        view.addChild(content)
        context.d.add(onContextChange)
        rootPart.attach()
    }

    fun detach() {
        val view = view ?: return
        rootPart.detach()
        context.d.remove(onContextChange)
        view.removeChild(content)
        this.view = null
    }

    fun setPlay(play: Boolean) {
        rootPart.setPlay(play)
    }

    fun requireStage() = checkNotNull(content.stage)

    open fun dispose() {
        detach()
        rootPart.dispose()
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
