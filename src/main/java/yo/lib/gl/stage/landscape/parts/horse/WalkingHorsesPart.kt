package yo.lib.gl.stage.landscape.parts.horse

import yo.lib.gl.animals.horse.Horse
import yo.lib.mp.gl.landscape.core.LandscapePart

class HorseWalkingArea(var leftBorder: Float, var rightBorder: Float, var leftEntrance: Boolean, var rightEntrance: Boolean)

/**
 * The host of a walking horse: it puts the horse in its area and drops it when it exits.
 */
class WalkingHorsesPart(val area: HorseWalkingArea) : LandscapePart() {
    override fun doStart() {
        val atlas = yo.lib.mp.gl.core.GlCore.get().getCoreTexturesRepo().horseAtlas
        val source = checkNotNull(Horse.createHorseSource(Horse.ROLE_HORSE, atlas))
        val part = WalkingHorsePart(this, area, Horse.ROLE_HORSE, source.tracks)
        add(part)
        part.randomisePositionDirection()
    }

    fun onExit(part: WalkingHorsePart) {
        remove(part)
        part.dispose()
    }
}
