package lorveno

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture

/**
 * The lorveno landscape: its parts and the display objects they look up. Placeholder textures
 * stand for the art.
 */
class LorveNoLandscape : yo.lib.mp.gl.landscape.core.b_2() {
    val house = LorveNo("house")
    val hillTint = BodyTint("hill_mc")

    init {
        content.addChild(sprite("hill_mc", 800f, 200f))
        val houseDob = DisplayObjectContainer()
        houseDob.name = "house"
        houseDob.addChild(sprite("body_mc", 160f, 140f))
        val lights = DisplayObjectContainer()
        lights.name = "lights_mc"
        for (i in 1..6) lights.addChild(sprite("window${i}_mc", 16f, 20f))
        houseDob.addChild(lights)
        content.addChild(houseDob)
        rootPart.add(hillTint)
        rootPart.add(house)
    }

    private fun sprite(name: String, width: Float, height: Float): Sprite {
        val sprite = Sprite(Texture(name, width, height))
        sprite.name = name
        return sprite
    }
}
