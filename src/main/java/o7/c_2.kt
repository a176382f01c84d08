package o7

import rs.lib.mp.pixi.DisplayObject

object c_2 {
    fun a(dob: DisplayObject, ct: FloatArray) {
        dob.setColorTransform(ct)
    }
}
