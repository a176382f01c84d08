/*
 * Chooses a load task from the form of the landscape id. Ids containing "#" are rejected after the
 * id is recorded as a crash key. Ids that look like a file path or a content URL become a Uri for
 * a photo landscape task. Any other id is loaded as a class landscape.
 */
package yo.lib.gl.stage.landscape

import android.net.Uri

import o6.Crash

import rs.lib.mp.file.FileUtil

import xc.LandscapeContext

import yo.lib.gl.stage.landscape.photo.PhotoLandscapeLoadTask

/**
 * Creates LandscapeLoadTask depending on the landscapeId format
 */
object LandscapeLoadTaskFactory {

	@JvmStatic
	fun build(context: LandscapeContext, landscapeId: String): LandscapeLoadTask {
		if (landscapeId.contains("#")) {
			Crash.instance.setKey("landscapeId", landscapeId)
			throw IllegalArgumentException("unexpected landscape id")
		}
		var uri: Uri? = null
		if (landscapeId.contains("/")) {
			uri = Uri.parse("file://$landscapeId")
		} else if (FileUtil.isContentUrl(landscapeId)) {
			uri = Uri.parse(landscapeId)
		}
		return if (uri != null) {
			PhotoLandscapeLoadTask(context, uri)
		} else {
			LandscapeClassLoadTask(context, landscapeId)
		}
	}
}
