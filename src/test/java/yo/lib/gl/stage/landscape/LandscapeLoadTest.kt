/*
 * Checks how landscapes load. The factory maps file paths and content URIs to photo tasks, plain
 * ids to class-load tasks, and rejects an id containing '#'. Class loading completes on the
 * controller's next run and logs a load-time line. Photo loading shows the image as one sprite of
 * its own size. The server version check, run against a local HTTP server serving stub files,
 * decides which landscapes are marked for redownload.
 */
package yo.lib.gl.stage.landscape

import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import lorveno.LorveNoLandscape
import o6.Threads
import o6.Crash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Sprite
import xc.LandscapeContext
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeLoadTask
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.moment.MomentModel

class LandscapeLoadTest {
    private val controller = Threads.currentController()
    private val context = LandscapeContext(MomentModel(Location(LocationInfo(1f, 50.0, 10.0)), "test"))

    @Test
    fun factoryChoosesTheTaskByIdFormat() {
        // Both a filesystem path and a content URI give a photo task.
        assertTrue(LandscapeLoadTaskFactory.build(context, "/sdcard/photo.png") is PhotoLandscapeLoadTask)
        assertTrue(LandscapeLoadTaskFactory.build(context, "content://media/external/images/1") is PhotoLandscapeLoadTask)
        assertTrue(LandscapeLoadTaskFactory.build(context, "lorveno") is LandscapeClassLoadTask)
        try {
            // An id with '#' throws IllegalArgumentException instead of returning a task.
            LandscapeLoadTaskFactory.build(context, "lorveno#1")
            throw AssertionError("no exception")
        } catch (e: IllegalArgumentException) {
        }
    }

    @Test
    fun classLoadBuildsInitsAndPreloadsTheLandscape() {
        // System.out is swapped for a buffer to capture the load-time line, and finally restores
        // it even if start throws.
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out, true))
        val task = LandscapeLoadTaskFactory.build(context, "lorveno")
        try {
            task.start()
            // start alone does not finish the task; the work completes on controller.advance(0).
            assertFalse(task.isFinished)
            controller.advance(0)
        } finally {
            System.setOut(old)
        }
        assertTrue(task.isSuccess())
        val landscape = task.landscape as LorveNoLandscape
        assertEquals(context, landscape.context)
        assertEquals("Lorveno", landscape.info!!.manifest.name)
        assertTrue(out.toString().contains("\"Lorveno\" landscape load time"))

        // Cancelling right after start disposes the landscape the task created.
        val cancelled = LandscapeClassLoadTask(context, "lorveno")
        cancelled.start()
        cancelled.cancel()
        assertTrue(cancelled.landscape.isDisposed)

        // An id with no matching landscape class finishes during start, neither successful nor
        // cancelled.
        val unknown = LandscapeClassLoadTask(context, "nowhere")
        unknown.start()
        assertTrue(unknown.isFinished)
        assertFalse(unknown.isSuccess())
        assertFalse(unknown.isCancelled())
    }

    @Test
    fun photoLoadShowsTheImageAsOneSprite() {
        val file = File.createTempFile("garden", ".png")
        file.deleteOnExit()
        ImageIO.write(BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file)
        val task = LandscapeLoadTaskFactory.build(context, file.path)
        task.start()
        // Photo loading completes within start, so success is checked without advancing the
        // controller.
        assertTrue(task.isSuccess())
        assertEquals(file.name, task.landscape.info!!.manifest.name)
        val sprite = task.landscape.content.getChildren().single() as Sprite
        assertEquals(30f, sprite.width)
        assertEquals(20f, sprite.height)

        // A path to a file that does not exist finishes as a failure.
        val missing = LandscapeLoadTaskFactory.build(context, file.path + ".missing")
        missing.start()
        assertTrue(missing.isFinished)
        assertFalse(missing.isSuccess())
    }

    @Test
    fun serverVersionCheckFlagsRedownload() {
        val root = File("stubs/landscape-server")
        // Port 0 lets the system choose a free port, and the base URL reads it back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path)
            if (file.isFile) {
                // Serves files under stubs/landscape-server by request path; any other path gets
                // 404 with no body.
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { it.write(file.readBytes()) }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
        LandscapeServer.baseUrl = "http://127.0.0.1:${server.address.port}"
        try {
            // Each id is registered with its manifest version and then checked against the server.
            // Only meadow ends up pending redownload; harbor and missing do not.
            for ((id, version) in listOf("meadow" to 1, "harbor" to 2, "missing" to 1)) {
                // Ids built from ID_PREFIX are found below under "server:" keys.
                val info = LandscapeInfo(LandscapeServer.ID_PREFIX + id)
                info.manifest = LandscapeManifest(id, version)
                info.apply()
                CheckLandscapeServerVersionTask(info.id).start()
            }
            assertTrue(LandscapeInfoCollection.get("server:meadow")!!.isRedownloadPending)
            assertFalse(LandscapeInfoCollection.get("server:harbor")!!.isRedownloadPending)
            assertFalse(LandscapeInfoCollection.get("server:missing")!!.isRedownloadPending)
        } finally {
            // Stopped in finally so the server shuts down even when an assertion fails.
            server.stop(0)
        }
        try {
            // A non-server id throws IllegalStateException and leaves landscapeId recorded in
            // Crash.instance.keys.
            CheckLandscapeServerVersionTask("lorveno").start()
            throw AssertionError("no exception")
        } catch (e: IllegalStateException) {
        }
        assertEquals("lorveno", Crash.instance.keys["landscapeId"])
    }
}
