package yo.lib.gl.stage.landscape

import o6.a_2
import o6.l_2

import rs.lib.mp.task.k_2
import rs.lib.mp.task.m_2

import xc.c_2

import yo.lib.mp.model.landscape.LandscapeInfo

class LandscapeClassLoadTask(
	context: c_2,
	landscapeId: String
) : LandscapeLoadTask(context, landscapeId) {
	private var isLandscapeCreated = false
	private lateinit var glInfo: LandscapeInfo

	init {
		setName("LandscapeClassLoadTask, landscapeId=$landscapeId")
	}

	/**
	 * The load time is logged only if a landscape was built. A cancelled load disposes the
	 * landscape it built so it is not left alive.
	 */
	override fun doFinish(e: m_2) {
		super.doFinish(e)
		if (isLandscapeCreated) {
			l_2.g("\"${checkNotNull(landscape.info).manifest.name}\" landscape load time: ${(a_2.e() - startMs) / 1000.0f} sec")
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
		// The landscape is built only after glInfo syncs with the main info. If the sync fails,
		// `landscape` is never assigned.
		val t = glInfo.syncToMainInfo()
		t.onFinishCallback = object : k_2.b_2 {
			override fun onFinish(event: m_2) {
				if (!t.isSuccess()) return
				landscape = (glInfo.landscapeBuilder?.let { it() } as yo.lib.mp.gl.landscape.core.b_2?)
					?: throw IllegalStateException("Required value was null.")
				landscape.init(context, glInfo)
				// This is set before preload starts, so a cancel during preload still disposes the
				// landscape.
				isLandscapeCreated = true
				val preloadTask = landscape.createPreloadTask()
				add(preloadTask, false)
			}
		}
		add(t, false)
	}

}
