package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.DisplayObjectContainer
import xc.c_2

/**
 * The landscape view: the landscape's content on a stage.
 */
class l_2(val context: c_2, private val width: Float, val height: Float) : DisplayObjectContainer() {
    fun getWidth() = width
}
