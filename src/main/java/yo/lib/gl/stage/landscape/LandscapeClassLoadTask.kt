/*
 * Loads a landscape by id in two chained child stages. First a fresh LandscapeInfo is synced with
 * its main info. On success its builder creates the landscape, which is initialised and whose
 * preload task is added as a further child. On finish, the load time is logged if a landscape was
 * created, and the landscape is disposed if the task was cancelled.
 */
package yo.lib.gl.stage.landscape

import o6.Clock
import o6.Log

import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

import xc.LandscapeContext

import yo.lib.mp.model.landscape.LandscapeInfo

class LandscapeClassLoadTask(
	context: LandscapeContext,
	landscapeId: String
) : LandscapeLoadTask(context, landscapeId) {
	/**
	 * Guards every later use of the lateinit landscape, because a failed sync never assigns it.
	 */
	private var isLandscapeCreated = false
	private lateinit var glInfo: LandscapeInfo

	init {
		setName("LandscapeClassLoadTask, landscapeId=$landscapeId")
	}

	override fun doFinish(e: TaskEvent) {
		super.doFinish(e)
		if (isLandscapeCreated) {
			Log.debug("\"${checkNotNull(landscape.info).manifest.name}\" landscape load time: ${(Clock.now() - startMs) / 1000.0f} sec")
		}
		if (isCancelled()) {
			if (isLandscapeCreated) {
				landscape.dispose()
			}
		}
	}

	override fun doInit() {
		super.doInit()
		glInfo = LandscapeInfo(landscapeId)
		val t = glInfo.syncToMainInfo()
		t.onFinishCallback = object : Task.FinishCallback {
			override fun onFinish(event: TaskEvent) {
				if (!t.isSuccess()) return
				// Throws if the info has no builder or the builder yields null.
				landscape = checkNotNull(glInfo.landscapeBuilder?.let { it() })
				landscape.init(context, glInfo)
				isLandscapeCreated = true
				val preloadTask = landscape.createPreloadTask()
				add(preloadTask, false)
			}
		}
		add(t, false)
	}

}
