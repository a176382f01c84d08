package xc

import yo.lib.mp.model.location.moment.MomentModel

/**
 * The landscape context: what a landscape shows of its moment model.
 */
class c_2(val timeModel: MomentModel)
