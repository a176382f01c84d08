package yo.lib.mp.gl.landscape.core

typealias i_2 = LandscapePart
