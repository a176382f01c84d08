package yo.lib.gl.stage.landscape

import xc.c_2

open class LandscapeLoadTask(
	@JvmField protected var context: c_2,
	@JvmField var landscapeId: String
) : rs.lib.mp.task.b_2() {
	/**
	 * This is lateinit, so reading it before a subclass assigns it throws.
	 */
	lateinit var landscape: yo.lib.mp.gl.landscape.core.b_2
}
