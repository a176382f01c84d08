/*
 * Animates a foreground of flowers that sway in the wind, using one physics stick per flower
 * display object. When the content attaches, every child of every group under the container gets a
 * stick. The sticks are then updated and laid out at the view's bottom edge. A wind model bound to
 * the landscape context pushes a new force to all sticks whenever its speed changes. Context
 * changes refresh force and colour, or colour alone. Play state is forwarded to the sticks and the
 * wind model. Sticks are disposed on content detach, and the wind model is disposed on dispose.
 */
package yo.lib.gl.stage.landscape.parts

import l6.StickPhysics
import l6.Stick

import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.SharedColorTransform

import landscapecontext.LandscapeContextDelta

class FlowerForegroundPart(seasonId: String?) : SpriteTreeSeasonBook(seasonId) {

	var vectorVerticalShift = 0f
	private var windForce = 0f
	private val sticks = ArrayList<Stick>()
	/**
	 * The speed listener is attached in doAttach and removed in doDetach. The model itself lives
	 * until doDispose.
	 */
	private var windModel = wc.WindModel()
	private val onWindSpeedChange = object : EventListener<Any?> {
		override fun onEvent(value: Any?) {
			windForce = computeWindForce()
			var i = 0
			val n = sticks.size
			while (i < n) {
				sticks[i].setForce(stickForce)
				i++
			}
		}
	}

	/**
	 * Every stick gets the same force, taken from the last computed wind force.
	 */
	private val stickForce: Float
		get() {
			return windForce
		}
	private val groupXs = ArrayList<Float>()

	init {
		setParallaxDistance(100f)
	}

	/**
	 * Each direct child of the container is taken as a group and cast to DisplayObjectContainer,
	 * which throws if it is not one. Only the group's own children become sticks.
	 */
	private fun attachSticks() {
		var sgc = container
		val list = sgc.getChildren()
		var i = 0
		val n = list.size
		while (i < n) {
			val child = list.get(i)
			sgc = child as rs.lib.mp.pixi.DisplayObjectContainer
			val numGroupChildren = sgc.getChildren().size
			for (j in 0 until numGroupChildren) {
				val dob = sgc.getChildAt(j)
				val stick = createStick(dob)
				sticks.add(stick)
			}
			i++
		}
	}

	private fun computeWindForce(): Float {
		val windSpeed = windModel.getSpeed()
		// With no wind speed (NaN), the force is zero, so flowers rest instead of receiving NaN.
		return if (java.lang.Float.isNaN(windSpeed)) 0f else StickPhysics.windForce(windSpeed, 1.5f)
	}

	private fun createStick(displayObject: rs.lib.mp.pixi.DisplayObject): Stick {
		val stick = Stick(displayObject)
		stick.setName(displayObject.name)
		// setStiffness() gets a random value in [4, 12). For example, Math.random() 0.5 gives 8.
		stick.setStiffness((4 + Math.random() * 8).toFloat())
		stick.setDamping(0.9f)
		return stick
	}

	/**
	 * Disposes and clears the sticks so a later content attach builds a fresh set without
	 * duplicates.
	 */
	private fun detachSticks() {
		var i = 0
		val n = this.sticks.size
		while (i < n) {
			val stick = this.sticks[i]
			stick.dispose()
			i++
		}
		this.sticks.clear()
	}

	/**
	 * Puts the container's origin at x 0 on the view's bottom edge, so the flowers grow upward
	 * from the bottom.
	 */
	private fun layoutSticks() {
		val landscapeBottom = view.height.toFloat()
		val dob = this.container
		dob.setX(0f)
		dob.setY(landscapeBottom)
	}

	private fun update() {
		windForce = computeWindForce()
		updateSticks()
	}

	private fun updateLight() {
		val ct = SharedColorTransform.get().value
		context.computeColorTransform(ct, DISTANCE)
		var i = 0
		val n = this.sticks.size
		while (i < n) {
			val stick = this.sticks[i]
			val dob = stick.dob
			dob.setColorTransform(ct)
			i++
		}
	}

	/**
	 * The colour transform is computed once at DISTANCE and shared by all sticks. When the part is
	 * paused, each stick is also reset to rest.
	 */
	private fun updateSticks() {
		val play = isPlay()
		val ct = SharedColorTransform.get().value
		context.computeColorTransform(ct, DISTANCE)
		var i = 0
		val n = this.sticks.size
		while (i < n) {
			val stick = this.sticks[i]
			stick.setPlay(play)
			if (!play) {
				stick.reset()
			}
			stick.setForce(stickForce)
			val dob = stick.dob
			dob.setColorTransform(ct)
			i++
		}
	}

	override fun doAttach() {
		// The wind model gets its context and listener before super.doAttach, so wind changes are
		// tracked from attach onward.
		windModel.setContext(this.context)
		windModel.onSpeedChange.add(this.onWindSpeedChange)
		this.windModel.setPlay(isPlay())
		super.doAttach()
		reflectParallax()
	}

	override fun doContentAttach() {
		attachSticks()
		// Force and colours are set before layout positions the container.
		update()
		layout()
	}

	override fun doContentDetach() {
		detachSticks()
		groupXs.clear()
	}

	override fun doDetach() {
		windModel.onSpeedChange.remove(onWindSpeedChange)
		super.doDetach()
	}

	override fun doDispose() {
		super.doDispose()
		windModel.dispose()
	}

	override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
		super.doLandscapeContextChange(delta)
		// A full update also reapplies colours, so the cheaper light-only path runs when only the
		// light changed.
		if (delta.all || delta.weather) {
			update()
		} else if (delta.light) {
			updateLight()
		}
	}

	override fun doLayout() {
		// Layout waits until season content is attached.
		if (!seasonAttached) return
		layoutSticks()
	}

	override fun doPlay(play: Boolean) {
		super.doPlay(play)
		var i = 0
		val n = this.sticks.size
		while (i < n) {
			val stick = this.sticks[i]
			stick.setPlay(play)
			i++
		}
		windModel.setPlay(play)
	}

	override fun doReflectParallax() {
		// Moves the part by the view's projected shift at the parallax distance set in init, 100.
		val shift = view.projectShiftAtDistance(parallaxDistance)
		val dob = checkNotNull(this.dob)
		dob.setX(shift.x)
		dob.setY(shift.y)
	}

	companion object {
		/**
		 * The distance used for colour transforms, separate from the parallax distance.
		 */
		private const val DISTANCE = 10f
	}


}
