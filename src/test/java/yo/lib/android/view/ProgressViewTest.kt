/*
 * Robolectric test of ProgressView inside a real activity. It checks the background colour from
 * resources, the text, the cancel button shown or hidden by setCancelable, and onCancel firing on
 * a click. It also checks that touches outside the button are intercepted and consumed, and that
 * nothing is reported after the view is removed.
 */
package yo.lib.android.view

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R
import rs.lib.mp.event.EventListener

@RunWith(RobolectricTestRunner::class)
class ProgressViewTest {
    @Test
    fun showsTextCancelsAndConsumesOutsideTouches() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ProgressView(activity)
        activity.setContentView(view, ViewGroup.LayoutParams(400, 400))
        // Drains queued main-looper tasks before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getColor(R.color.progress_background), (view.background as ColorDrawable).color)
        view.setText("Loading")
        assertEquals("Loading", view.findViewById<TextView>(R.id.progress_text).text.toString())
        val button = view.findViewById<Button>(R.id.cancel_button)
        assertEquals("Cancel", button.text.toString())
        view.setCancelable(false)
        assertEquals(View.GONE, button.visibility)
        view.setCancelable(true)
        assertEquals(View.VISIBLE, button.visibility)
        shadowOf(Looper.getMainLooper()).idle()

        var cancels = 0
        view.onCancel.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                cancels++
            }
        })
        button.performClick()
        assertEquals(1, cancels)

        val rect = Rect()
        button.getGlobalVisibleRect(rect)
        // A down event at the button's centre is not intercepted, so the button still receives it.
        // One just past its top-left corner is both intercepted and consumed by the view.
        val onButton = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0)
        assertFalse(view.onInterceptTouchEvent(onButton))
        val outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.left - 1f, rect.top - 1f, 0)
        assertTrue(view.onInterceptTouchEvent(outside))
        assertTrue(view.onTouchEvent(outside))

        (view.parent as ViewGroup).removeView(view)
        // After the view leaves its parent, a click no longer reaches onCancel, so the count stays
        // 1.
        button.performClick()
        assertEquals(1, cancels)
    }
}
