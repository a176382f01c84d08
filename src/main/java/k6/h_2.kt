package k6

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

class h_2(private val container: DisplayObjectContainer) {
    fun a(dob: DisplayObject) {
        container.addChild(dob)
    }
}
