/*
 * Tints this part's own sprite by distance: on attach, and on full or light-only landscape
 * changes, it looks up the layer name and applies a distance color transform at distance 500.
 */
package lorveno

import landscapecontext.LandscapeContextDelta
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.landscape.core.LandscapePart

class BodyTint(name: String?) : LandscapePart(name) {
    private fun update() {
        this.updateLight()
    }

    private fun updateLight() {
        var layer = LayerUtil.findLayerName(context)
        setDistanceColorTransform(dob as Sprite, 500f, layer)
    }

    override fun doAttach() {
        update()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.all) {
            update()
            return
        }
        if (delta.light) {
            updateLight()
        }
    }

    override fun doPlay(play: Boolean) {
    }
}
