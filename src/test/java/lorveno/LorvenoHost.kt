/*
 * The clock is set before the location and context are built. start queues the load, and
 * controller.advance(0) completes it before task.landscape is read. dispose must be called after
 * each test to release the landscape and the context's time model.
 */
package lorveno

import java.time.Instant
import o6.Threads
import rs.lib.mp.pixi.Stage
import xc.LandscapeContext
import yo.lib.gl.stage.landscape.LandscapeLoadTaskFactory
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.MomentWeather

/**
 * Does the host's part in tests: loads lorveno at a place at 50N 10E, attaches it to a view on a
 * stage and plays it.
 */
class LorvenoHost(time: String, weather: MomentWeather = MomentWeather()) {
    val controller = Threads.currentController()
    val location: Location
    val context: LandscapeContext
    val landscape: LorveNoLandscape
    val view: LandscapeView

    init {
        controller.timeMs = Instant.parse(time).toEpochMilli()
        location = Location(LocationInfo(1f, 50.0, 10.0), weather)
        context = LandscapeContext(MomentModel(location, "test"))
        val task = LandscapeLoadTaskFactory.build(context, "lorveno")
        task.start()
        // Runs the queued load work; the load test shows the task is unfinished until this runs.
        controller.advance(0)
        landscape = task.landscape as LorveNoLandscape
        val stage = Stage(800f, 600f)
        view = LandscapeView(context, 800f, 600f)
        stage.addChild(view)
        landscape.attach(view)
        landscape.setPlay(true)
    }

    /**
     * Advances in slices of at most step ms, the last slice taking the remainder: ms 250 with step
     * 100 gives 100, 100, 50. Because this is a do-while, ms 0 still makes one advance(0), which
     * flushes queued work.
     */
    fun advance(ms: Long, step: Long = 1000) {
        var left = ms
        do {
            controller.advance(minOf(step, left))
            left -= step
        } while (left > 0)
    }

    fun dispose() {
        landscape.dispose()
        context.timeModel.dispose()
    }
}
