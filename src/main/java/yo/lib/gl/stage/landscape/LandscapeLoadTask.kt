/*
 * Base composite task for loading a landscape. A subclass must assign landscape once it is built,
 * so reading it earlier throws.
 */
package yo.lib.gl.stage.landscape

import xc.LandscapeContext

open class LandscapeLoadTask(
	@JvmField protected var context: LandscapeContext,
	@JvmField var landscapeId: String
) : rs.lib.mp.task.CompositeTask() {
	lateinit var landscape: yo.lib.mp.gl.landscape.core.Landscape
}
