/*
 * Runs the landscape without a screen. It sets the thread controller's clock to 17:00 local time
 * today and loads lorveno through the load task. It then attaches the landscape to a view on a
 * stage and turns play on. Nine samples are printed, one for each whole hour from 17:00 to 01:00,
 * with an hour of one-second clock steps between them. Parts move only when controller.advance is
 * called, because all time here comes from that one controller.
 */
package example

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import lorveno.LorveNoLandscape
import o6.Threads
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SolidColor
import rs.lib.mp.pixi.Stage
import xc.LandscapeContext
import yo.lib.gl.effects.smoke.HouseSmoke
import yo.lib.gl.stage.landscape.LandscapeLoadTaskFactory
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsePart
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.MomentWeather

/**
 * The host's part: loads the lorveno landscape for a place (latitude, longitude, time zone hours),
 * plays it from 17:00 today into the night and prints what its parts show.
 */
fun main(args: Array<String>) {
    val latitude = args.getOrNull(0)?.toDouble() ?: 59.9
    val longitude = args.getOrNull(1)?.toDouble() ?: 10.7
    val timeZone = args.getOrNull(2)?.toFloat() ?: 1f
    // Fractional hours become seconds: 5.5 gives 19800 s, so zones with half hours work.
    val zone = ZoneOffset.ofTotalSeconds((timeZone * 3600).toInt())
    val controller = Threads.currentController()
    controller.timeMs = LocalDate.now().atTime(17, 0).toInstant(zone).toEpochMilli()
    val location = Location(LocationInfo(timeZone, latitude, longitude), MomentWeather(-4f, 3f))
    val context = LandscapeContext(MomentModel(location, "example"))
    val task = LandscapeLoadTaskFactory.build(context, "lorveno")
    task.start()
    // advance(0) runs the queued actions and one tick without moving the clock, and this happens
    // before the landscape is read from the task.
    controller.advance(0)
    val landscape = task.landscape as LorveNoLandscape
    val stage = Stage(800f, 600f)
    val view = LandscapeView(context, 800f, 600f)
    stage.addChild(view)
    landscape.attach(view)
    landscape.setPlay(true)
    val house = landscape.house.container
    val lights = house.getChildByName("lights_mc") as DisplayObjectContainer
    val flower = landscape.flowers.container.getChildAt(0) as DisplayObjectContainer
    for (hour in 0..8) {
        // The smoke is read from the house's children again for each sample; first() throws
        // NoSuchElementException if the house holds no HouseSmoke at that moment.
        val smoke = house.getChildren().filterIsInstance<HouseSmoke>().first()
        println("${Instant.ofEpochMilli(controller.timeMs).atOffset(zone).toLocalTime()}" +
            " lights ${if (lights.isVisible) "on" else "off"}, windows lit ${lights.getChildren().count { it.isVisible }}" +
            ", smoke ${if (smoke.getPlay()) "on" else "off"}, puffs ${smoke.getChildren().size}" +
            ", flower sway ${flower.getChildAt(0).rotation}, sky #${Integer.toHexString((view.getChildAt(0) as SolidColor).getColor())}" +
            ((landscape.horses.children.firstOrNull() as WalkingHorsePart?)?.horse?.let { ", horse x ${it.getWorldX()} direction ${it.getDirection()}" } ?: ", horse gone"))
        // 3600 one-second steps make an hour, so tickers get many short ticks; Stick, for one,
        // takes at most a second's worth of steps per tick.
        repeat(3600) { controller.advance(1000) }
    }
    landscape.dispose()
}
