/*
 * Loads a local image file, named by the uri's path, as a landscape. An unreadable file ends the
 * task with errorFinish. Otherwise it builds a Landscape from a fresh info whose manifest is named
 * after the file, adds one sprite named "photo" at the image's size, and calls done().
 */
package yo.lib.gl.stage.landscape.photo

import android.net.Uri
import java.io.File
import javax.imageio.ImageIO
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import xc.LandscapeContext
import yo.lib.gl.stage.landscape.LandscapeLoadTask
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest

/**
 * Builds a landscape that shows a photo file as one sprite of the image's size.
 */
class PhotoLandscapeLoadTask(context: LandscapeContext, val uri: Uri) : LandscapeLoadTask(context, uri.toString()) {
    override fun doStart() {
        val file = File(uri.path ?: "")
        // ImageIO.read returns null for a format it cannot decode and throws on I/O errors; both
        // reach the error path.
        val image = try {
            ImageIO.read(file)
        } catch (e: Exception) {
            null
        }
        if (image == null) {
            errorFinish(IllegalStateException("Can't read the photo, uri=$uri"))
            return
        }
        val info = LandscapeInfo(landscapeId)
        info.manifest = LandscapeManifest(file.name, 1)
        landscape = yo.lib.mp.gl.landscape.core.Landscape()
        landscape.init(context, info)
        // The texture gets only the file's name and the image size.
        val sprite = Sprite(Texture(file.name, image.width.toFloat(), image.height.toFloat()))
        sprite.name = "photo"
        landscape.content.addChild(sprite)
        done()
    }
}
