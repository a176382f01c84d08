package lorveno

import xc.LandscapeContext

object LayerUtil {
    /**
     * The light layer of the landscape's bodies: the default one, null.
     */
    fun findLayerName(context: LandscapeContext): String? = null
}
