package yo.lib.gl.stage.landscape.parts

import rs.lib.mp.pixi.SolidColor

import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * A solid fill standing in for the sky. It recolours itself from the landscape context only while
 * it is on stage.
 */
class LandscapeStubOfSky(private val landscapeView: LandscapeView) : SolidColor() {

    private val onLandscapeContextChange = object : rs.lib.mp.event.EventListener<rs.lib.mp.event.Event?> {
        override fun onEvent(value: rs.lib.mp.event.Event?) {
            updateColor()
        }
    }

    private fun updateColor() {
        val context = landscapeView.context
        // An overcast sky uses context.skyColors.overcast. Otherwise the colour comes from skyModel.getColor(255).
        setColor(if (context.getWeather().sky.isOvercast()) context.skyColors.overcast else landscapeView.skyModel.getColor(255))
    }

    override fun doStageAdded() {
        // Subscribes only while on stage and sets the colour at once, so the fill is right before
        // any context change arrives.
        landscapeView.context.onChange.add(onLandscapeContextChange)
        updateColor()
    }

    override fun doStageRemoved() {
        landscapeView.context.onChange.remove(onLandscapeContextChange)
    }
}
