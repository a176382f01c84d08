/*
 * The constructor builds the lorveno display tree from named containers and sprites. That tree
 * holds a hill, a house whose lights_mc holds six windows, and a foreground with three flower
 * groups of four. It then adds the horse, flower, hill tint and house parts to the root part.
 * Lookups such as the host's getChildByName("lights_mc") use these names, so a renamed object is
 * no longer found.
 */
package lorveno

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import yo.lib.gl.stage.landscape.parts.FlowerForegroundPart
import yo.lib.gl.stage.landscape.parts.horse.HorseWalkingArea
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart

/**
 * The lorveno landscape: its parts and the display objects they look up. Placeholder textures
 * stand for the art.
 */
class LorveNoLandscape : yo.lib.mp.gl.landscape.core.Landscape() {
    val house = LorveNo("house")
    val hillTint = BodyTint("hill_mc")
    val flowers = FlowerForegroundPart(null)
    val horses = WalkingHorsesPart(HorseWalkingArea(100f, 700f, true, false))

    init {
        content.addChild(sprite("hill_mc", 800f, 200f))
        val houseDob = container("house")
        houseDob.addChild(sprite("body_mc", 160f, 140f))
        val lights = container("lights_mc")
        for (i in 1..6) lights.addChild(sprite("window${i}_mc", 16f, 20f))
        houseDob.addChild(lights)
        content.addChild(houseDob)
        val tree = container("tree")
        for (group in 1..3) {
            val flowerGroup = container("group$group")
            for (i in 1..4) flowerGroup.addChild(sprite("flower${group}_$i", 12f, 30f))
            tree.addChild(flowerGroup)
        }
        container("foreground").addChild(tree)
        // tree.parent is the foreground container made on the line above and held nowhere else;
        // the !! holds because addChild has just set that parent.
        content.addChild(tree.parent!!)
        rootPart.add(horses)
        rootPart.add(flowers)
        rootPart.add(hillTint)
        rootPart.add(house)
    }

    /**
     * A new empty container with the given name.
     */
    private fun container(name: String): DisplayObjectContainer {
        val container = DisplayObjectContainer()
        container.name = name
        return container
    }

    private fun sprite(name: String, width: Float, height: Float): Sprite {
        // Each sprite takes its texture's name, so it can be found by the same name as its art.
        val sprite = Sprite(Texture(name, width, height))
        sprite.name = name
        return sprite
    }
}
