package yo.lib.gl.stage.landscape

import android.net.Uri

import o6.h_2

import rs.lib.mp.file.i_2

import xc.c_2

import yo.lib.gl.stage.landscape.photo.PhotoLandscapeLoadTask

/**
 * Creates LandscapeLoadTask depending on the landscapeId format
 */
object LandscapeLoadTaskFactory {

	@JvmStatic
	fun build(context: c_2, landscapeId: String): LandscapeLoadTask {
		// Ids containing "#" are rejected outright.
		if (landscapeId.contains("#")) {
			h_2.a.h("landscapeId", landscapeId)
			throw IllegalArgumentException("unexpected landscape id")
		}
		var uri: Uri? = null
		if (landscapeId.contains("/")) {
			uri = Uri.parse("file://$landscapeId")
		} else if (i_2.j(landscapeId)) {
			uri = Uri.parse(landscapeId)
		}
		return if (uri != null) {
			PhotoLandscapeLoadTask(context, uri)
		} else {
			LandscapeClassLoadTask(context, landscapeId)
		}
	}
}
