package xc

import landscapecontext.LandscapeContextDelta
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.location.moment.MomentModelDelta

/**
 * The landscape context: what a landscape shows of its moment model. onChange tells a
 * LandscapeContextDelta when the model changes or time moves.
 */
class LandscapeContext(val timeModel: MomentModel) {
    val onChange = EventDispatcher<DeltaEvent>()
    val lightModel = LightModel(this)
    val skyColors = SkyColors()

    private val onModelChange = object : EventListener<DeltaEvent?> {
        override fun onEvent(value: DeltaEvent?) {
            val delta = value?.data as MomentModelDelta
            val all = delta.all || delta.location != null
            onChange.dispatch(DeltaEvent(Event.CHANGE, LandscapeContextDelta(all = all, light = !all, time = !all)))
        }
    }

    private val onTimeChange = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            timeModel.requestDelta()
        }
    }

    init {
        timeModel.onChange.add(onModelChange)
        timeModel.moment.onChange.add(onTimeChange)
    }

    fun getWeather() = timeModel.weather

    fun getWindSpeed() = getWeather().windSpeed.value

    /**
     * The light by the sun's height: 0.2 in the night, 1 from 6 degrees up.
     */
    fun daylight(): Float {
        val elevation = timeModel.astro.sunElevation.toFloat()
        return if (elevation.isNaN()) 1f else ((elevation + 12f) / 18f).coerceIn(0.2f, 1f)
    }

    /**
     * The light of this moment on a thing at the distance, multiplied by color. Far things fade
     * into the air; the "light" layer, lamps, shines whatever the sun.
     */
    fun computeColorTransform(ct: FloatArray, distance: Float, layer: String? = null, color: Int = 0xffffff) {
        ColorTransformUtil.tint(ct, color)
        val light = if (layer == "light") 1f else daylight()
        val haze = distance / (distance + 2000f) * 0.5f
        for (i in 0 until 3) {
            ct[i] *= light * (1 - haze)
            ct[i + 4] = haze * daylight() * 0.8f
        }
    }
}

class SkyColors {
    /**
     * The overcast sky colour.
     */
    val overcast = 0xff8e969c.toInt()
}

class LightModel(private val context: LandscapeContext) {
    /**
     * Lamps are on while the sun is below the horizon.
     */
    fun isLightOn() = context.timeModel.astro.sunElevation < 0
}
