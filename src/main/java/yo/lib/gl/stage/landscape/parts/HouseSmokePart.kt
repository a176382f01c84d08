package yo.lib.gl.stage.landscape.parts

import j7.d_2
import j7.e_2

import yo.lib.gl.effects.smoke.HouseSmoke
import yo.lib.mp.gl.landscape.core.b_2
import yo.lib.mp.gl.landscape.core.i_2

/**
 * Shows house smoke that turns on and off following a schedule of fire events.
 */
class HouseSmokePart @JvmOverloads constructor(distance: Float, partName: String? = "smoke") : i_2(partName) {
	lateinit var smoke: HouseSmoke
	private lateinit var events: List<e_2>
	private lateinit var fireMonitor: d_2
	private var x = 0f
	private var y = 0f
	private val onFireChange = object : rs.lib.mp.event.c_2<e_2?> {
		override fun onEvent(value: e_2?) {
			validateLife()
		}
	}

	init {
		super.setDistance(distance)
	}

	/**
	 * Smoke lives only while playing and while the fire monitor reports "on". DEBUG or o6.i_2.h
	 * forces it on anyway.
	 */
	private fun checkLife(): Boolean {
		if (isPlay() && v7.d_2.f(fireMonitor.currentState(), "on")) {
			return true
		}
		val forceOn = DEBUG || o6.i_2.h
		return forceOn
	}

	/**
	 * Builds three heating windows. Each heat-off lower bound is its ignition plus 0.5, so a
	 * morning ignition of 8.2 bounds heat-off to 8.7–10.
	 */
	private fun randomiseEvents() {
		val events: MutableList<e_2> = ArrayList()

		// morning
		val morninIgnition = g7.d_2.t(7.0f, 9.0f)
		val morninHeatOff = g7.d_2.t(morninIgnition + 0.5f, 10.0f)
		events.add(e_2(morninIgnition, "on"))
		events.add(e_2(morninHeatOff, "off"))

		// lunch time
		val lunchIgnition = g7.d_2.t(13.0f, 15.0f)
		val lunchHeatOff = g7.d_2.t(lunchIgnition + 0.5f, 16.0f)
		events.add(e_2(lunchIgnition, "on"))
		events.add(e_2(lunchHeatOff, "off"))

		// evening
		val eveningIgnition = g7.d_2.t(17.0f, 21.0f)
		val eveningHeatOff = g7.d_2.t(eveningIgnition + 0.5f, 23.0f)
		events.add(e_2(eveningIgnition, "on"))
		events.add(e_2(eveningHeatOff, "off"))
		this.events = events
	}

	private fun update() {
		// NaN wind becomes 0 and NaN temperature becomes 10. DEBUG overrides the temperature with
		// -20.
		var windSpeed = context.u()
		if (java.lang.Float.isNaN(windSpeed)) {
			windSpeed = 0f
		}
		var temperature = context.t().temperature.value
		if (java.lang.Float.isNaN(temperature)) {
			temperature = DEFAULT_TEMPERATURE
		}
		if (DEBUG) {
			temperature = -20f
		}
		smoke.setTemperature(temperature)
		updateLight()
		// The wind speed is pushed only when it differs from the current one.
		if (smoke.getWindSpeed() != windSpeed) {
			smoke.setWindSpeed(windSpeed)
		}
		validateLife()
	}

	private fun updateLight() {
		val colorTransform = smoke.requestColorTransform()
		context.computeColorTransform(colorTransform, distance)
		smoke.applyColorTransform()
	}

	private fun validateLife() {
		val on = checkLife()
		// This is a no-op when the play state already matches. Turning off clears puffs, and
		// turning on populates them before play starts.
		if (smoke.getPlay() == on) {
			return
		}
		if (!on) {
			smoke.clearPuffs()
		}
		if (on) {
			smoke.populate()
		}
		smoke.setPlay(on)
	}

	override fun doAttach() {
		container.addChild(smoke)
		fireMonitor.onChange.add(onFireChange)
		update()
	}

	override fun doDetach() {
		container.removeChild(smoke)
		fireMonitor.onChange.remove(onFireChange)
	}

	override fun doDispose() {
		// smoke and fireMonitor exist only after doStart, so disposing an unstarted part touches
		// neither.
		if (!isStarted) return
		fireMonitor.dispose()
		smoke.dispose()
	}

	override fun doLandscapeContextChange(delta: xc.d_2) {
		if (delta.all || delta.d) {
			update()
		} else if (delta.light) {
			updateLight()
		}
	}

	override fun doPlay(play: Boolean) {
		validateLife()
	}

	override fun doStart() {
		// Events given through setEvents before start are kept. Only a part without events gets
		// the random schedule.
		if (!this::events.isInitialized) {
			randomiseEvents()
		}
		fireMonitor = d_2()
		fireMonitor.setSchedule(events)
		fireMonitor.moment = context.timeModel.moment
		val ttf = yo.lib.mp.gl.core.c_2.Companion.a().getCoreTexturesRepo()
			.d()
		val particleTexture = checkNotNull(ttf.b).getTexture("Puff2")
		val smoke = HouseSmoke(particleTexture)
		smoke.rotationEnabled = false
		val vs = vectorScale
		// Stored local coordinates are scaled by vectorScale.
		smoke.setX(x * vs)
		smoke.setY(y * vs)
		this.smoke = smoke
	}

	fun setEvents(value: List<e_2>) {
		this.events = value
	}

	fun setLocation(x: Float, y: Float) {
		this.x = x
		this.y = y
		// Before attach only the coordinates are stored, since smoke may not exist yet.
		if (isAttached) {
			val vs = vectorScale
			smoke.setX(x * vs)
			smoke.setY(y * vs)
		}
	}

	companion object {
		private const val DEFAULT_TEMPERATURE = 10f
		var DEBUG = false

		@JvmStatic
		fun add(parentPart: i_2, localX: Float, localY: Float, distance: Float) {
			// When b_2.a() is true, no smoke part is added.
			if (b_2.a()) return
			val part = HouseSmokePart(distance)
			part.setLocation(localX, localY)
			parentPart.add(part)
		}
	}
}
