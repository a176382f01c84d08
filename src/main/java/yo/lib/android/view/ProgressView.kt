/*
 * A full-screen overlay that shows a progress message and an optional cancel button, and reports
 * cancel clicks through the onCancel signal. It consumes every touch outside the cancel button.
 * onInterceptTouchEvent lets only touches inside the button reach the child views, and onTouch and
 * onTouchEvent consume whatever reaches this view.
 */
package yo.lib.android.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import event.Signal
import res.R
import androidx.core.content.ContextCompat
import a7.Strings

class ProgressView : FrameLayout, View.OnTouchListener {

    private lateinit var progressText: TextView
    private lateinit var cancelButton: Button
    private val cancelButtonRect = Rect()
    var onCancel = Signal<Any?>()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // removeAll is called on the signal when the view leaves its window, so anything listening
        // to onCancel has to subscribe again after a re-attach.
        onCancel.removeAll()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.progress_view, this, true)
        setOnTouchListener(this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.progress_background))
        progressText = findViewById(R.id.progress_text)
        cancelButton = findViewById(R.id.cancel_button)
        cancelButton.text = Strings.get("Cancel")
        cancelButton.isClickable = true
        cancelButton.setOnClickListener { onCancel.dispatch(null) }
    }

    // Touches outside the cancel button are consumed by this view
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The global visible rect and rawX/rawY are both screen coordinates, so the hit test works
        // wherever this view sits in its parent.
        cancelButton.getGlobalVisibleRect(cancelButtonRect)
        return !cancelButtonRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context): this(context, null, 0)

    fun setCancelable(value: Boolean) {
        cancelButton.visibility = if (value) View.VISIBLE else View.GONE
        cancelButton.setOnClickListener { onCancel.dispatch(null) }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Returning true consumes the touch, so it never reaches views beneath the overlay.
        return true
    }

    fun setText(text:String?) {
        progressText.text = text
    }

    /**
     * Also returns true, so touches that fall through the children stop here as well.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return true
    }
}
