package lorveno

import xc.c_2

object LayerUtil {
    /**
     * The light layer of the landscape's bodies: the default one, null.
     */
    fun findLayerName(context: c_2): String? = null
}
