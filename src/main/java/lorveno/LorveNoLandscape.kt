package lorveno

/**
 * The lorveno landscape.
 */
class LorveNoLandscape : yo.lib.mp.gl.landscape.core.b_2()
