/*
 * Chimney smoke on the thread controller's clock, run while play is on. Each controller tick
 * passes the elapsed seconds to tick(), which ages and moves every puff, removes those past LIFE,
 * and adds whole puffs from a fractional counter fed by a temperature-driven rate. Puffs read
 * windSpeed and rotationEnabled from the outer object as they move, so changes reach puffs already
 * in the air.
 */
package yo.lib.gl.effects.smoke

import o6.Threads
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture

/**
 * Chimney smoke: while playing, puffs come out, rise, grow, fade and drift with the wind, more
 * of them in colder air.
 */
class HouseSmoke(private val texture: Texture?) : DisplayObjectContainer() {
    var rotationEnabled = true
    private var temperature = 10f
    private var windSpeed = 0f
    private var play = false
    private val controller = Threads.currentController()
    private var lastMs = 0L
    private var emitted = 0f
    private val onTick = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            tick((controller.timeMs - lastMs) / 1000f)
            lastMs = controller.timeMs
        }
    }

    /**
     * At 10 degrees: 1 - 0.5 = 0.5 puffs a second. At -20: 2. At 30 the result of -0.5 is raised
     * to 0.25, and the top cap of 3 is reached at -40.
     */
    private val puffsPerSecond: Float
        get() = (1f - temperature / 20f).coerceIn(0.25f, 3f)

    fun getTemperature() = temperature

    fun setTemperature(value: Float) {
        temperature = value
    }

    fun getWindSpeed() = windSpeed

    fun setWindSpeed(value: Float) {
        windSpeed = value
    }

    fun getPlay() = play

    fun setPlay(value: Boolean) {
        if (play == value) return
        play = value
        // Resetting lastMs keeps the paused time out of the first dt after a resume.
        lastMs = controller.timeMs
        if (value) controller.onTick.add(onTick) else controller.onTick.remove(onTick)
    }

    /**
     * Fills the column with puffs of every age.
     */
    fun populate() {
        // Spaces ages at the emission interval so the column looks settled at once: at 0.5 puffs a
        // second, ages 0, 2, 4 and 6.
        var age = 0f
        while (age < LIFE) {
            val puff = Puff()
            addChild(puff)
            puff.move(age)
            age += 1 / puffsPerSecond
        }
    }

    fun clearPuffs() {
        for (puff in getChildren().toList()) removeChild(puff)
    }

    private fun tick(dt: Float) {
        // Iterates over a copy because puffs are removed inside the loop.
        for (puff in getChildren().toList()) {
            puff as Puff
            puff.move(dt)
            if (puff.age > LIFE) removeChild(puff)
        }
        // Fractions carry over between ticks: at 0.5 puffs a second, one puff comes about every 2
        // seconds, however small the ticks.
        emitted += dt * puffsPerSecond
        while (emitted >= 1) {
            emitted--
            addChild(Puff())
        }
    }

    override fun dispose() {
        // Unhooks from the controller before the container is disposed, so no tick reaches
        // disposed puffs.
        setPlay(false)
        super.dispose()
    }

    private inner class Puff : Sprite(texture) {
        var age = 0f

        fun move(dt: Float) {
            age += dt
            setY(getY() - RISE_SPEED * dt)
            setX(getX() + windSpeed * DRIFT * dt)
            // Grows from 0.3 at birth to 1.3 at LIFE while alpha falls from 1 to 0.
            scale = 0.3f + age / LIFE
            alpha = 1 - age / LIFE
            if (rotationEnabled) rotation += dt * 0.5f
        }
    }

    companion object {
        private const val LIFE = 8f
        private const val RISE_SPEED = 12f
        private const val DRIFT = 4f
    }
}
