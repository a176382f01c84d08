/*
 * Adds display objects to the given container and takes each one from any previous parent.
 */
package k6

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

class ContainerAnchor(private val container: DisplayObjectContainer) {
    fun attach(dob: DisplayObject) {
        container.addChild(dob)
    }
}
