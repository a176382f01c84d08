/*
 * Shows chimney smoke for a house that burns only at scheduled times. On start, a fire schedule is
 * used, or randomised if none was set, and drives a monitor that follows the landscape's time
 * moment. The smoke display object is also built at start. Attach adds the smoke and listens to
 * the monitor. Monitor changes, play changes and context updates all call validateLife, which
 * switches the smoke on or off. Weather updates feed temperature and wind into the smoke, and
 * light updates only recolour it. The static add helper creates a part at a local position under a
 * parent unless smoke is globally disabled.
 */
package yo.lib.gl.stage.landscape.parts

import timing.ScheduleMonitor
import timing.ScheduleEntry

import yo.lib.gl.effects.smoke.HouseSmoke
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart

class HouseSmokePart @JvmOverloads constructor(distance: Float, partName: String? = "smoke") : LandscapePart(partName) {
	lateinit var smoke: HouseSmoke
	/**
	 * Set through setEvents before start, or randomised at the first start. It is kept afterwards,
	 * so a restart reuses the same schedule.
	 */
	private lateinit var events: List<ScheduleEntry>
	private lateinit var fireMonitor: ScheduleMonitor
	private var x = 0f
	private var y = 0f
	private val onFireChange = object : rs.lib.mp.event.EventListener<ScheduleEntry?> {
		override fun onEvent(value: ScheduleEntry?) {
			validateLife()
		}
	}

	init {
		super.setDistance(distance)
	}

	/**
	 * Smoke lives only while playing and while the fire monitor reports "on". DEBUG or
	 * o6.DebugFlags.isSmokeForced forces it on anyway.
	 */
	private fun checkLife(): Boolean {
		if (isPlay() && fireMonitor.currentState() == "on") {
			return true
		}
		return DEBUG || o6.DebugFlags.isSmokeForced
	}

	/**
	 * Builds three on/off pairs: morning, lunch and evening. Each off time is at least 0.5 after
	 * its ignition. For example, a morning ignition of 8.0 gives an off time between 8.5 and 10.0.
	 */
	private fun randomiseEvents() {
		val events: MutableList<ScheduleEntry> = ArrayList()

		// morning
		val morningIgnition = g7.RandomUtil.range(7.0f, 9.0f)
		val morningHeatOff = g7.RandomUtil.range(morningIgnition + 0.5f, 10.0f)
		events.add(ScheduleEntry(morningIgnition, "on"))
		events.add(ScheduleEntry(morningHeatOff, "off"))

		// lunch time
		val lunchIgnition = g7.RandomUtil.range(13.0f, 15.0f)
		val lunchHeatOff = g7.RandomUtil.range(lunchIgnition + 0.5f, 16.0f)
		events.add(ScheduleEntry(lunchIgnition, "on"))
		events.add(ScheduleEntry(lunchHeatOff, "off"))

		// evening
		val eveningIgnition = g7.RandomUtil.range(17.0f, 21.0f)
		val eveningHeatOff = g7.RandomUtil.range(eveningIgnition + 0.5f, 23.0f)
		events.add(ScheduleEntry(eveningIgnition, "on"))
		events.add(ScheduleEntry(eveningHeatOff, "off"))
		this.events = events
	}

	private fun update() {
		// Missing readings (NaN) fall back to no wind and DEFAULT_TEMPERATURE. DEBUG overrides the
		// temperature with -20.
		var windSpeed = context.getWindSpeed()
		if (java.lang.Float.isNaN(windSpeed)) {
			windSpeed = 0f
		}
		var temperature = context.getWeather().temperature.value
		if (java.lang.Float.isNaN(temperature)) {
			temperature = DEFAULT_TEMPERATURE
		}
		if (DEBUG) {
			temperature = -20f
		}
		smoke.setTemperature(temperature)
		updateLight()
		// The wind speed is only pushed when it differs from the smoke's current value.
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

	/**
	 * Does nothing when the smoke already matches the wanted state. Turning off clears the
	 * remaining puffs, and turning on populates puffs before play starts.
	 */
	private fun validateLife() {
		val on = checkLife()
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
		// Relies on doStart having created the smoke and fireMonitor.
		container.addChild(smoke)
		fireMonitor.onChange.add(onFireChange)
		update()
	}

	override fun doDetach() {
		container.removeChild(smoke)
		fireMonitor.onChange.remove(onFireChange)
	}

	override fun doDispose() {
		// The smoke and fireMonitor are lateinit and exist only after doStart, so dispose is
		// skipped for a part that never started.
		if (!isStarted) return
		fireMonitor.dispose()
		smoke.dispose()
	}

	override fun doLandscapeContextChange(delta: landscapecontext.LandscapeContextDelta) {
		if (delta.all || delta.weather) {
			update()
		} else if (delta.light) {
			updateLight()
		}
	}

	override fun doPlay(play: Boolean) {
		validateLife()
	}

	override fun doStart() {
		if (!this::events.isInitialized) {
			randomiseEvents()
		}
		fireMonitor = ScheduleMonitor()
		fireMonitor.setSchedule(events)
		// The monitor reads the landscape's time moment, so its on/off state follows landscape
		// time.
		fireMonitor.moment = context.timeModel.moment
		val smokeTextures = yo.lib.mp.gl.core.GlCore.get().getCoreTexturesRepo()
			.getSmokeTextures()
		val particleTexture = checkNotNull(smokeTextures.atlas).getTexture("Puff2")
		val smoke = HouseSmoke(particleTexture)
		smoke.rotationEnabled = false
		// Local coordinates are scaled by vectorScale. For example, x 10 with scale 2 places the
		// smoke at 20.
		val vs = vectorScale
		smoke.setX(x * vs)
		smoke.setY(y * vs)
		this.smoke = smoke
	}

	fun setEvents(value: List<ScheduleEntry>) {
		this.events = value
	}

	fun setLocation(x: Float, y: Float) {
		this.x = x
		this.y = y
		// Before attach, only the stored values change, and doStart applies them. This avoids
		// touching the smoke before it exists.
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
		fun add(parentPart: LandscapePart, localX: Float, localY: Float, distance: Float) {
			// When Landscape.isSmokeDisabled is true, no smoke part is added.
			if (Landscape.isSmokeDisabled) return
			val part = HouseSmokePart(distance)
			part.setLocation(localX, localY)
			parentPart.add(part)
		}
	}
}
