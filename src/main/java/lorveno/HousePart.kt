/*
 * On start, hands the chimney offset and LorveNo.lightDistance to HouseSmokePart.add, which puts
 * the smoke on this house part.
 */
package lorveno

import yo.lib.gl.stage.landscape.parts.HouseSmokePart
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The house's child part: the chimney smoke.
 */
class HousePart : LandscapePart() {
    override fun doStart() {
        HouseSmokePart.add(this, CHIMNEY_X, CHIMNEY_Y, LorveNo.lightDistance)
    }

    companion object {
        const val CHIMNEY_X = 62f
        const val CHIMNEY_Y = -118f
    }
}
