/*
 * Runs a tree of landscape parts through their lifecycle hooks. attach() calls doStart only the
 * first time, then doAttach, then attaches the children, parent first; detach() goes children
 * first. Context changes reach only attached parts. add() hands a child the landscape and play
 * flag, and attaches it at once if this part is attached. dob and container are looked up by name
 * on every access.
 */
package yo.lib.mp.gl.landscape.core

import landscapecontext.LandscapeContextDelta
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A part of a landscape. It starts once, then is attached, played, told of context changes,
 * detached and disposed, and its child parts with it. Its dob is the display object named as the
 * part inside its parent's container.
 */
open class LandscapePart(val id: String? = null, val name: String? = id) {
    /**
     * Set by Landscape for the root and by add() for children; context and view throw until then.
     */
    lateinit var landscape: Landscape
    var parent: LandscapePart? = null
    val children = ArrayList<LandscapePart>()
    var isStarted = false
    var isAttached = false
    private var play = false
    private var partDistance = 0f

    val distance: Float
        get() = partDistance

    fun setDistance(value: Float) {
        partDistance = value
    }

    val context
        get() = landscape.context

    val view
        get() = checkNotNull(landscape.view)

    val vectorScale
        get() = landscape.vectorScale

    val soundManager
        get() = landscape.soundManager

    val dob: DisplayObject?
        get() = name?.let { (parent?.container ?: landscape.content).getChildByNameOrNull(it) }

    /**
     * When the dob is missing or is not a container, the parent's container is used, or the
     * landscape content at the top.
     */
    open val container: DisplayObjectContainer
        get() = dob as? DisplayObjectContainer ?: parent?.container ?: landscape.content

    fun isPlay() = play

    fun add(part: LandscapePart) {
        part.parent = this
        part.landscape = landscape
        // Copies the flag without calling doPlay.
        part.play = play
        children.add(part)
        if (isAttached) part.attach()
    }

    fun remove(part: LandscapePart) {
        // Detached before unlinking, so doDetach can still reach the parent's container.
        part.detach()
        children.remove(part)
        part.parent = null
    }

    fun setDistanceColorTransform(dob: DisplayObject, distance: Float, layer: String?) {
        context.computeColorTransform(dob.requestColorTransform(), distance, layer)
        dob.applyColorTransform()
    }

    fun attach() {
        // doStart runs only once, even over repeated attach and detach.
        if (!isStarted) {
            isStarted = true
            doStart()
        }
        isAttached = true
        doAttach()
        // A copy, since attach hooks may add parts.
        for (child in children.toList()) {
            // Copies the flag without calling doPlay.
            child.play = play
            child.attach()
        }
    }

    fun detach() {
        if (!isAttached) return
        // Children detach before this part, so they leave while its container still exists.
        for (child in children) child.detach()
        doDetach()
        isAttached = false
    }

    fun setPlay(value: Boolean) {
        if (play == value) return
        play = value
        // Detached parts only record the flag; their doPlay is not called.
        if (isAttached) doPlay(value)
        for (child in children) child.setPlay(value)
    }

    fun landscapeContextChange(delta: LandscapeContextDelta) {
        if (!isAttached) return
        doLandscapeContextChange(delta)
        for (child in children.toList()) child.landscapeContextChange(delta)
    }

    fun dispose() {
        // Children are disposed, but this part stays in its parent's children list.
        detach()
        for (child in children) child.dispose()
        doDispose()
    }

    protected open fun doStart() {
    }

    protected open fun doAttach() {
    }

    protected open fun doDetach() {
    }

    protected open fun doDispose() {
    }

    protected open fun doPlay(play: Boolean) {
    }

    protected open fun doLandscapeContextChange(delta: LandscapeContextDelta) {
    }
}
