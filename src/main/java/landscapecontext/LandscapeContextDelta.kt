package landscapecontext

/**
 * What changed in the landscape context: all, the light, the weather, the time.
 */
class LandscapeContextDelta(val all: Boolean = false, val light: Boolean = false, val weather: Boolean = false, val time: Boolean = false)
