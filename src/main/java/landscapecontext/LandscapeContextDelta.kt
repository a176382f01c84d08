package landscapecontext

/**
 * What changed in the landscape context: all, the light, d the weather, f the time.
 */
class LandscapeContextDelta(val all: Boolean = false, val light: Boolean = false, val d: Boolean = false, val f: Boolean = false)
