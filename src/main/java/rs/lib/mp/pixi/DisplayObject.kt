/*
 * Models a display tree without drawing. DisplayObject holds place, scale, rotation, visibility
 * and a colour transform edited in two stages. DisplayObjectContainer owns ordered children and
 * passes its stage down to them. Stage is a root that is its own stage. Adding, moving or removing
 * a child sets, changes or clears the stage of its whole subtree and fires doStageAdded or
 * doStageRemoved. dispose runs down the tree, and the small types below supply points, rectangles,
 * textures, sprites and tap events.
 */
package rs.lib.mp.pixi

import rs.lib.mp.color.ColorTransformUtil

/**
 * A node of the display tree. Drawing is a renderer's work and is not done here: a display object
 * holds its place, scale, rotation, visibility, colour transform and children.
 */
open class DisplayObject {
    var name: String? = null
    var parent: DisplayObjectContainer? = null
    var stage: Stage? = null
        private set
    private var x = 0f
    private var y = 0f
    var scaleX = 1f
    var scaleY = 1f
    /**
     * Reads scaleX only; setting it sets both axes.
     */
    var scale: Float
        get() = scaleX
        set(value) {
            scaleX = value
            scaleY = value
        }
    var rotation = 0f
    var pivotX = 0f
    var pivotY = 0f
    var isVisible = true
    var alpha = 1f
    var isDisposed = false
    /**
     * colorTransform shows only the applied array; the pending one is edited and shows only after
     * applyColorTransform.
     */
    private var appliedColorTransform: FloatArray? = null
    val colorTransform: FloatArray?
        get() = appliedColorTransform
    private var pendingColorTransform: FloatArray? = null

    fun getX() = x

    fun setX(value: Float) {
        x = value
    }

    fun getY() = y

    fun setY(value: Float) {
        y = value
    }

    /**
     * A colour transform to change; it shows after applyColorTransform().
     */
    fun requestColorTransform(): FloatArray {
        // Reuses the pending array while one exists, so repeated requests edit the same array;
        // otherwise starts from a copy of the applied transform or the identity.
        val ct = pendingColorTransform ?: (colorTransform?.copyOf() ?: ColorTransformUtil.create())
        pendingColorTransform = ct
        return ct
    }

    fun applyColorTransform() {
        // A copy is applied and the pending array stays, so later edits show only after another
        // apply.
        appliedColorTransform = pendingColorTransform?.copyOf()
    }

    fun setColorTransform(ct: FloatArray?) {
        appliedColorTransform = ct?.copyOf()
        // Drops pending edits; the next request starts from a copy of this transform.
        pendingColorTransform = null
    }

    fun localToGlobal(p: Point, out: Point): Point {
        var px = p.x
        var py = p.y
        var dob: DisplayObject? = this
        while (dob != null) {
            // Each level scales, then offsets, with no rotation or pivot: point 2 on a child at x
            // 0 under a parent at x 10 with scaleX 3 gives 16.
            px = px * dob.scaleX + dob.x
            py = py * dob.scaleY + dob.y
            dob = dob.parent
        }
        out.set(px, py)
        return out
    }

    fun globalToLocal(p: Point, out: Point): Point {
        val origin = localToGlobal(Point(), Point())
        val unit = localToGlobal(Point(1f, 1f), Point())
        // Inverts through the global images of (0,0) and (1,1): with origin 10 and unit 13, global
        // 16 gives (16 - 10) / 3 = 2.
        out.set((p.x - origin.x) / (unit.x - origin.x), (p.y - origin.y) / (unit.y - origin.y))
        return out
    }

    internal open fun setStage(value: Stage?) {
        // The same stage again does nothing, so the hooks fire only on a change; moving from one
        // stage to another fires doStageAdded only.
        if (stage == value) return
        val wasOnStage = stage != null
        stage = value
        if (value != null) doStageAdded() else if (wasOnStage) doStageRemoved()
    }

    protected open fun doStageAdded() {
    }

    protected open fun doStageRemoved() {
    }

    open fun dispose() {
        isDisposed = true
    }
}

open class DisplayObjectContainer : DisplayObject() {
    private val children = ArrayList<DisplayObject>()

    fun getChildren(): List<DisplayObject> = children

    fun getChildAt(index: Int) = children[index]

    fun getChildByNameOrNull(name: String) = children.firstOrNull { it.name == name }

    fun getChildByName(name: String) = checkNotNull(getChildByNameOrNull(name)) { "child not found, name=$name" }

    fun addChild(child: DisplayObject) {
        // Taking the child from its old parent first keeps each object under at most one parent.
        child.parent?.removeChild(child)
        children.add(child)
        child.parent = this
        // The child takes this container's stage, null when off stage, and a container passes it
        // to its whole subtree.
        child.setStage(stage)
    }

    fun removeChild(child: DisplayObject) {
        // Removing an object that is not a child does nothing.
        if (!children.remove(child)) return
        child.parent = null
        child.setStage(null)
    }

    override fun setStage(value: Stage?) {
        super.setStage(value)
        for (child in children.toList()) child.setStage(value)
    }

    protected open fun doBeforeChildrenDispose() {
    }

    override fun dispose() {
        doBeforeChildrenDispose()
        // doBeforeChildrenDispose runs first, then each child is disposed; children stay attached.
        for (child in children.toList()) child.dispose()
        super.dispose()
    }
}

/**
 * A texture stand-in: a name and a size, no pixels.
 */
open class Texture(val name: String, val width: Float, val height: Float, private val baseTexture: Any? = null) {
    fun getBaseTexture() = baseTexture
}

class MovieClip(val frames: Array<Texture>) : DisplayObject() {
    var currentFrame = 0
}

open class Sprite(val texture: Texture?) : DisplayObject() {
    val width: Float
        get() = (texture?.width ?: 0f) * scaleX

    val height: Float
        get() = (texture?.height ?: 0f) * scaleY
}

/**
 * The root of a display tree; its children are on stage.
 */
class Stage(private val width: Float, val height: Float) : DisplayObjectContainer() {
    init {
        // Being its own stage puts everything added under it on stage.
        setStage(this)
    }

    fun getWidth() = width

    /**
     * The host hands a tap at a point of the stage in.
     */
    fun tap(x: Float, y: Float) {
        rs.lib.mp.gl.display.TapListener.tap(this, x, y)
    }
}

/**
 * A point.
 */
class Rectangle(val x: Float, val y: Float, val width: Float, val height: Float) {
    /**
     * Half-open: a rectangle at 0, 0 sized 10 by 10 holds 0 but not 10.
     */
    fun contains(px: Float, py: Float) = px >= x && px < x + width && py >= y && py < y + height
}

class TapEvent {
    var consumed = false
}

class Point(var x: Float = 0f, var y: Float = 0f) {
    fun set(x: Float, y: Float) {
        this.x = x
        this.y = y
    }
}

class TextureAtlas(private val textures: Map<String, Texture>) {
    fun getTexture(name: String) = textures[name]
}

object PixiUtil {
    /**
     * The sprite of that name in the tree under the container.
     */
    fun findSprite(container: DisplayObjectContainer, name: String): Sprite? {
        for (child in container.getChildren()) {
            if (child is Sprite && child.name == name) return child
            // Depth first in child order; the first match at any depth wins.
            if (child is DisplayObjectContainer) findSprite(child, name)?.let { return it }
        }
        return null
    }
}

/**
 * A shared colour transform to compute in.
 */
class SharedColorTransform {
    /**
     * One array for every caller, so a result is overwritten by the next caller's writes.
     */
    val value = ColorTransformUtil.create()

    companion object {
        private val instance = SharedColorTransform()

        fun get() = instance
    }
}

/**
 * A display object of one solid colour, ARGB.
 */
open class SolidColor : DisplayObject() {
    private var color = 0

    fun getColor() = color

    fun setColor(value: Int) {
        color = value
    }
}
