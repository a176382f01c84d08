package yo.lib.mp.gl.landscape.core

import landscapecontext.LandscapeContextDelta
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadAction
import xc.LandscapeContext
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape: a tree of parts under rootPart and the display objects they find under content.
 * Attached to a view, its parts start, attach and follow the context.
 */
open class Landscape {
    lateinit var context: LandscapeContext
    var info: LandscapeInfo? = null
    val content = DisplayObjectContainer()
    val rootPart = LandscapePart()
    var view: LandscapeView? = null
    var vectorScale = 1f
    val soundManager = a6.SoundManager()
    var isDisposed = false

    private val onContextChange = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent) {
            rootPart.landscapeContextChange(value.data as LandscapeContextDelta)
        }
    }

    init {
        rootPart.landscape = this
    }

    fun init(context: LandscapeContext, info: LandscapeInfo) {
        this.context = context
        this.info = info
    }

    /**
     * Finishes on the thread controller's next run, when the landscape's textures are ready.
     */
    fun createPreloadTask(): Task = object : Task() {
        private val action = ThreadAction(Runnable { done() }, "landscape preload")

        override fun doStart() {
            action.request()
        }

        override fun doCancel() {
            action.dispose()
        }
    }

    fun attach(view: LandscapeView) {
        this.view = view
        view.addChild(content)
        context.onChange.add(onContextChange)
        rootPart.attach()
    }

    fun detach() {
        val view = view ?: return
        rootPart.detach()
        context.onChange.remove(onContextChange)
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
    }
}
