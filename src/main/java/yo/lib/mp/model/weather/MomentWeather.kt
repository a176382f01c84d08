/*
 * Holds one moment's weather in mutable holder objects. setContent overwrites the values inside
 * the existing holders, so code that keeps a reference to temperature, windSpeed or sky still sees
 * the copied values.
 */
package yo.lib.mp.model.weather

class WeatherValue(var value: Float)

class Sky(var overcast: Boolean) {
    fun isOvercast() = overcast
}

/**
 * Weather of a moment; NaN values are unknown.
 */
class MomentWeather(temperature: Float = Float.NaN, windSpeed: Float = Float.NaN, overcast: Boolean = false) {
    val temperature = WeatherValue(temperature)
    val windSpeed = WeatherValue(windSpeed)
    val sky = Sky(overcast)

    /**
     * Only the values change. The three holder instances stay the same objects.
     */
    fun setContent(other: MomentWeather) {
        temperature.value = other.temperature.value
        windSpeed.value = other.windSpeed.value
        sky.overcast = other.sky.overcast
    }

    fun dispose() {
    }

    override fun toString() = "temperature=${temperature.value}, windSpeed=${windSpeed.value}, overcast=${sky.overcast}"
}
