/*
 * A landscape part that shows one named child of its dob only during a matching season. doStart
 * takes the content out of the display tree once, and updateSeason puts it back or takes it out on
 * attach and on every context change. Subclasses react through the content attach and detach hooks
 * and the layout and parallax hooks. While attached, container points to the content, so child
 * parts look up their dobs inside it.
 */
package yo.lib.gl.stage.landscape.parts

import landscapecontext.LandscapeContextDelta
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A part whose content is the sprite tree named as its season (or "tree" for every season) inside
 * its dob, the landscape's "foreground". The content is attached while the moment's season matches.
 */
open class SpriteTreeSeasonBook(val seasonId: String?) : LandscapePart(null, "foreground") {
    var seasonAttached = false
    private lateinit var content: DisplayObjectContainer
    private var parallax = 0f

    val parallaxDistance: Float
        get() = parallax

    fun setParallaxDistance(value: Float) {
        parallax = value
    }

    override val container: DisplayObjectContainer
        get() = if (seasonAttached) content else super.container

    /**
     * Spring from March in the north, from September in the south.
     */
    private fun season(): String {
        val month = context.timeModel.moment.localDate.monthValue
        // A missing place or latitude counts as northern.
        val south = (context.timeModel.location.info?.latitude ?: 0.0) < 0
        // Month 3 in the north gives 3 / 3 = 1, spring; month 12 gives 0, winter; month 3 in the
        // south gives 9 / 3 = 3, autumn.
        return SEASONS[((if (south) month + 6 else month) % 12) / 3]
    }

    private fun updateSeason() {
        val match = seasonId == null || seasonId == season()
        // Returns when nothing changes, so repeated context changes never add the content twice.
        if (match == seasonAttached) return
        val dob = dob as DisplayObjectContainer
        if (match) {
            // Added and flagged before the hook, so the hook already sees container as the
            // content; detaching runs the hook first, while the content is still in place.
            dob.addChild(content)
            seasonAttached = true
            doContentAttach()
        } else {
            doContentDetach()
            dob.removeChild(content)
            seasonAttached = false
        }
    }

    override fun doStart() {
        val dob = dob as DisplayObjectContainer
        // The named child must exist and be a container, or the cast throws.
        content = dob.getChildByName(seasonId ?: "tree") as DisplayObjectContainer
        // Taken out so only updateSeason decides when it is shown.
        dob.removeChild(content)
    }

    override fun doAttach() {
        updateSeason()
    }

    override fun doDetach() {
        if (!seasonAttached) return
        doContentDetach()
        (dob as DisplayObjectContainer).removeChild(content)
        seasonAttached = false
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        updateSeason()
    }

    fun layout() {
        doLayout()
    }

    fun reflectParallax() {
        doReflectParallax()
    }

    protected open fun doContentAttach() {
    }

    protected open fun doContentDetach() {
    }

    protected open fun doLayout() {
    }

    protected open fun doReflectParallax() {
    }

    companion object {
        private val SEASONS = arrayOf("winter", "spring", "summer", "autumn")
    }
}
