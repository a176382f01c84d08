package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import xc.LandscapeContext
import yo.lib.gl.stage.landscape.parts.LandscapeStubOfSky

/**
 * The landscape view: the sky and the landscape's content on a stage.
 */
class LandscapeView(val context: LandscapeContext, private val width: Float, val height: Float) : DisplayObjectContainer() {
    var pan = 0f
    val skyModel = SkyModel(context)

    init {
        addChild(LandscapeStubOfSky(this))
    }

    fun getWidth() = width

    /**
     * The shift of a thing at the distance when the view pans: the pan itself at distance 100.
     */
    fun projectShiftAtDistance(distance: Float) = Point(-pan * 100f / distance, 0f)
}

class SkyModel(private val context: LandscapeContext) {
    /**
     * The sky colour for the sun's height now, with the alpha.
     */
    fun getColor(alpha: Int): Int {
        val light = (context.daylight() - 0.2f) / 0.8f
        fun channel(night: Int, day: Int) = (night + (day - night) * light).toInt()
        return (alpha shl 24) or (channel(0x0b, 0x7f) shl 16) or (channel(0x1a, 0xb8) shl 8) or channel(0x3a, 0xe8)
    }
}
