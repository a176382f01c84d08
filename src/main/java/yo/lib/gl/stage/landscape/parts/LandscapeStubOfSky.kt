package yo.lib.gl.stage.landscape.parts

import rs.lib.mp.pixi.s_2

import yo.lib.mp.gl.landscape.core.l_2

class LandscapeStubOfSky(private val landscapeView: l_2) : s_2() {

    private val onLandscapeContextChange = object : rs.lib.mp.event.c_2<rs.lib.mp.event.a_2?> {
        override fun onEvent(value: rs.lib.mp.event.a_2?) {
            updateColor()
        }
    }

    private fun updateColor() {
        val context = landscapeView.context
        // An overcast sky uses context.h.b. Otherwise the colour comes from skyModel.i(255).
        setColor(if (context.t().sky.isOvercast()) context.h.b else landscapeView.skyModel.i(255))
    }

    /**
     * The listener is held only while on stage. The colour is set at once because no event may
     * arrive until the next context change.
     */
    override fun doStageAdded() {
        landscapeView.context.d.add(onLandscapeContextChange)
        updateColor()
    }

    override fun doStageRemoved() {
        landscapeView.context.d.remove(onLandscapeContextChange)
    }
}
