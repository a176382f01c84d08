package rs.lib.mp.pixi

typealias b_2 = DisplayObject
typealias c_2 = DisplayObjectContainer
typealias h_2 = MovieClip
