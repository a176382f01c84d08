package rs.lib.mp.gl.actor

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.script.Script

/**
 * A container that lives in the world: world and screen x are one plane here. Direction 1 is
 * left, 2 right, shown by mirroring the content. One script runs at a time.
 */
open class Actor(val content: DisplayObject) : DisplayObjectContainer() {
    val onControlPoint = EventDispatcher<Event>()
    var script: Script? = null
        private set
    private var direction = 2
    private var play = false
    private var hitRect: Rectangle? = null
    private var interactive = false

    init {
        addChild(content)
    }

    fun getWorldX() = getX()

    fun setWorldX(value: Float) {
        setX(value)
    }

    fun getWorldY() = getY()

    fun setWorldY(value: Float) {
        setY(value)
    }

    fun getScreenX() = getX()

    fun setScreenX(value: Float) {
        setX(value)
    }

    fun getDirection() = direction

    fun setDirection(value: Int) {
        direction = value
        content.scaleX = if (value == 1) -1f else 1f
    }

    fun setHitRect(value: Rectangle) {
        hitRect = value
    }

    fun setInteractive(value: Boolean) {
        interactive = value
    }

    fun hitTest(globalX: Float, globalY: Float): Boolean {
        val rect = hitRect ?: return false
        if (!interactive || stage == null) return false
        val p = globalToLocal(Point(globalX, globalY), Point())
        return rect.contains(p.x, p.y)
    }

    fun setPlay(value: Boolean) {
        play = value
        script?.setPlay(value)
    }

    /**
     * The current script is cancelled and the new one starts.
     */
    fun runScript(value: Script) {
        script?.cancel()
        script = value
        value.setPlay(play)
        value.start()
    }

    fun runNextScript(value: Script) {
        runScript(value)
    }

    override fun dispose() {
        script?.cancel()
        super.dispose()
    }
}
