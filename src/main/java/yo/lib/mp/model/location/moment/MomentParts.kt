package yo.lib.mp.model.location.moment

import java.time.DayOfWeek
import o6.Threads
import org.shredzone.commons.suncalc.SunPosition
import org.shredzone.commons.suncalc.SunTimes
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.weather.MomentWeather

class MomentModelDelta {
    var all = false
    var location: LocationDelta? = null
}

/**
 * Keeps a live moment on the thread controller's clock, on every tick.
 */
class MomentController(private val moment: Moment) {
    private val controller = Threads.currentController()
    private val onTick = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            moment.setNow()
        }
    }

    init {
        controller.onTick.add(onTick)
    }

    fun dispose() {
        controller.onTick.remove(onTick)
    }
}

/**
 * A part of the moment model that is recomputed on apply() while enabled.
 */
abstract class MomentModelPart(protected val model: MomentModel) {
    private var isEnabled = false

    fun setEnabled(value: Boolean) {
        isEnabled = value
    }

    fun apply() {
        if (isEnabled) doApply()
    }

    protected abstract fun doApply()

    open fun dispose() {
        isEnabled = false
    }
}

class MomentWeatherController(model: MomentModel, private val weather: MomentWeather) : MomentModelPart(model) {
    override fun doApply() {
        weather.setContent(model.location.weather)
    }
}

class MomentAstro(model: MomentModel) : MomentModelPart(model) {
    /**
     * The sun's height above the horizon in degrees, NaN without a place.
     */
    var sunElevation = Double.NaN

    override fun doApply() {
        val info = model.location.info
        sunElevation = if (info == null) Double.NaN else SunPosition.compute().on(java.time.Instant.ofEpochMilli(model.moment.gmt))
            .at(info.latitude, info.longitude).execute().altitude
    }

    fun isNight() = sunElevation < 0
}

class SunRiseSetTime(private val sunrise: Long, private val sunset: Long) {
    /**
     * GMT ms, 0 when the sun does not rise this day.
     */
    fun sunrise() = sunrise

    fun sunset() = sunset
}

class MomentDay(model: MomentModel) : MomentModelPart(model) {
    /**
     * Read from the moment's local date, so it is right as soon as the date changes.
     */
    val isWeekend: Boolean
        get() = model.moment.localDate.dayOfWeek.let { it == DayOfWeek.SATURDAY || it == DayOfWeek.SUNDAY }
    private var sunRiseSetTime: SunRiseSetTime? = null

    fun getSunRiseSetTime() = sunRiseSetTime

    override fun doApply() {
        val moment = model.moment
        val date = moment.localDate
        val info = model.location.info ?: return
        val times = SunTimes.compute().on(date.atStartOfDay(moment.zone)).at(info.latitude, info.longitude).oneDay().execute()
        sunRiseSetTime = SunRiseSetTime(times.rise?.toInstant()?.toEpochMilli() ?: 0L, times.set?.toInstant()?.toEpochMilli() ?: 0L)
    }
}
