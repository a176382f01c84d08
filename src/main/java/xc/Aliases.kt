package xc

typealias d_2 = landscapecontext.LandscapeContextDelta
